/*
 * Process-wide cache of one baby profile that several screens read and update. Each setInfo stores
 * the fields, marks the cache non-empty and recomputes the age from the birthday. Writers call
 * changeInfo afterwards to notify the registered listeners. cleanInfo drops the shared instance,
 * so the next getInstance returns a fresh, empty one.
 */
package com.ms.smartsoundbox.baby;

import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BabyInfo {

    public interface ChangeListener {
        void change();
    }

    public static final String TAG = "BabyInfo";
    /**
     * Created lazily by getInstance and reset to null by cleanInfo.
     */
    private static BabyInfo info = null;
    private boolean isNull = true;
    private String ageString;
    private int age;
    private int year;
    private int month;
    private int day;
    private int id;

    private int sex;
    private String name = null;
    private String birthday = null;
    private String url = null;
    private boolean isChangedImage = false;
    private List<ChangeListener> listChange;

    private BabyInfo() {
        // -1 marks an age that has not been computed yet; transformBirthday replaces it.
        age = -1;
        listChange = new ArrayList<>();
    }

    public static BabyInfo getInstance() {
        if (info == null)
            info = new BabyInfo();
        return info;
    }

    public void addChangeListener(ChangeListener listener) {
        // Adding the same listener twice has no effect, so each listener is called once per
        // changeInfo.
        if (!listChange.contains(listener))
            listChange.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listChange.remove(listener);
    }

    public void changeInfo() {
        // Calls the listeners in the order they were added and skips null entries. It runs only
        // when a writer calls it, not automatically inside setInfo.
        if (listChange != null && !listChange.isEmpty())
            for (ChangeListener change : listChange) {
                if (change != null)
                    change.change();
            }
    }

    /**
     * Overwrites every field, including url, with the arguments. Returning this lets callers chain
     * changeInfo.
     */
    public BabyInfo setInfo(int id, String name, String birthday, int sex, String url) {
        Logger.d(TAG," set baby info");
        this.id = id;
        this.name = name;
        this.birthday = birthday;
        this.sex = sex;
        this.url = url;
        this.isNull = false;
        transformBirthday();
        return this;
    }

    /**
     * 根据生日计算年龄
     */
    private void transformBirthday() {
        // Needs exactly three "-" separated parts. Any other shape keeps the previous year, month,
        // day and age. A part that is not a number makes parseInt throw NumberFormatException.
        String[] birthdays = birthday.split("-");
        if (birthdays == null || birthdays.length != 3)
            return;

        year = Integer.parseInt(birthdays[0]);
        month = Integer.parseInt(birthdays[1]);
        day = Integer.parseInt(birthdays[2]);

        Calendar birthday = Calendar.getInstance();
        birthday.set(Calendar.YEAR, year);
        // Calendar months start at 0, so the stored 1-based month is reduced by one. The time
        // fields are zeroed so that only the date is compared.
        birthday.set(Calendar.MONTH, month-1);
        birthday.set(Calendar.DATE, day);
        birthday.set(Calendar.HOUR_OF_DAY, 0);
        birthday.set(Calendar.MINUTE,0);
        birthday.set(Calendar.SECOND,0);
        birthday.set(Calendar.MILLISECOND,0);

        int tempAge=0, tempMonth = 0, tempDay = 0;

        Calendar now = Calendar.getInstance();
        tempAge = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        tempMonth = now.get(Calendar.MONTH) - birthday.get(Calendar.MONTH);
        tempDay = now.get(Calendar.DATE) - birthday.get(Calendar.DATE);

        // A negative day difference borrows a fixed 30 days from the month, and a negative month
        // difference borrows 12 from the year. For example, born 1 year 2 months ago on day 20
        // with today on day 5: the day -15 becomes 15 and the month drops to 1, so the result is
        // "1岁1个月".
        if (tempDay < 0) {
            tempDay = 30 + tempDay;
            tempMonth--;
        }
        if(tempMonth < 0) {
            tempMonth = 12 + tempMonth;
            tempAge--;
        }
        Logger.e(TAG,tempAge + " " + tempMonth + " " + tempDay);

        // Years and months are shown when both are positive, years alone when months are 0, months
        // alone under one year. Everything else counts as a newborn, and both of the last branches
        // produce the same result.
        if (tempAge > 0 && tempMonth > 0) {
            age = tempAge;
            ageString = tempAge + "岁" + tempMonth + "个月";
        } else if (tempAge > 0) {
            age = tempAge;
            ageString = tempAge + "岁";

        } else if (tempMonth > 0) {
            age = 0;
            ageString = tempMonth + "个月";

        } else if (tempDay > 0) {
            age = 0;
            ageString = "新生儿";

        } else {
            age = 0;
            ageString = "新生儿";
        }

        Logger.d(TAG,ageString);
    }

    /**
     * id, age and the changed-image flag are not cleared on this object. Clearing info makes
     * getInstance build a new instance with an empty listener list, so earlier registrations do
     * not carry over.
     */
    public void cleanInfo() {
        name = null;
        birthday = null;
        sex = -1;
        url = null;
        isNull = true;
        info = null;
    }

    public int getAge() {
        return age;
    }

    public int getId(){
        return id;
    }
    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getAgeString() {
        return ageString;
    }

    public boolean isNull() {
        return isNull;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public String getUrl() {
        return url;
    }

    public BabyInfo setChangedImage(boolean changedImage) {
        isChangedImage = changedImage;
        return this;
    }

    public boolean isChangedImage() {
        return isChangedImage;
    }

    /**
     * An empty cache always counts as changed. Otherwise it compares name, birthday and sex; the
     * name and birthday arguments must not be null.
     */
    public boolean checkChanged(String name, String birthday, int sex) {
        if (isNull)
            return true;
        else {
            boolean change = !name.equals(this.name) || !birthday.equals(this.birthday) || sex != this.sex;
            return change;
        }
    }
}
