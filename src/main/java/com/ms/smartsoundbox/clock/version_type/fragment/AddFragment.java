/*
 * Lets the user create a new alarm or edit an existing one, then uploads it and posts a SET_CLOCK
 * or EDIT_CLOCK command for it. initView fills every control from the arguments bundle. That
 * bundle is a fresh request, an existing record, or the state this fragment packed itself before
 * switching to the activity's page 2; a value of -1 marks a setting the bundle did not carry. The
 * weekday buttons and the one-off date exclude each other, and setSelect keeps mapSelect, the
 * repeat label and the year, month and day fields consistent. The tone and news choices come from
 * two background requests whose lists the pickers read later.
 */
package com.ms.smartsoundbox.clock.version_type.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.clock.data.Clock;
import com.ms.smartsoundbox.clock.data.ClockResult;
import com.ms.smartsoundbox.clock.data.Tones;
import com.ms.smartsoundbox.clock.data.VipClockResult;
import com.ms.smartsoundbox.clock.version_type.ClockTypeActivity;
import com.ms.smartsoundbox.clock.version_type.TypeAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.habit.data.ViboxHabit;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.RemindDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.ms.smartsoundbox.widget.selectPopup.DateSelectPopup;
import com.ms.smartsoundbox.widget.selectPopup.SelectListCheckBoxPopup;
import com.ms.smartsoundbox.widget.selectPopup.VolumePopup;
import com.ms.smartsoundbox.widget.selectPopup.WheelPicker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFragment extends BaseFragment
{
    private final String TAG = "ClockAddFragment";
    private ClockTypeActivity mActivity;
    private ScrollView scrollView;
    /**
     * tv_theme shows the alarm name or reminder text, and save reads it back; the text "闹钟" there
     * means a plain alarm. tv_clock_selected shows the repeat summary written by setSelect.
     */
    private TextView tv_theme, tv_clock_selected;//闹钟名称
    private ViewPager vp_type;//闹钟类型
    private TypeAdapter typeAdapter;//闹钟类型适配器
    private Button cb1, cb2, cb3, cb4, cb5, cb6, cb7;
    private TextView tvDate;
    private LinearLayout mLayoutNum;
    private TextView mTvNum;
    private ImageView mIvNum;
    private LinearLayout mLayoutTones;
    private LinearLayout mLayoutWeather;
    private LinearLayout mLayoutNews;
    private TextView mTvNews;
    private TextView mTvTones;
    private TextView mTvVolume;
    private WheelPicker np_hour;
    private WheelPicker np_minute;
    /**
     * Index 0 is the one-off label and 1..7 are Monday to Sunday, the same indices used as
     * mapSelect keys.
     */
    private String[] cycle;//每周循环
    private ClockResult mRecord;
    /**
     * Maps weekday key 1..7 to its button. A key being present means that day is selected, so the
     * map is also the selection set; setSelect(null, 0) empties it.
     */
    private Map<Integer, Button> mapSelect;
    /**
     * These values are also the wheel indices, because both wheel lists start at 00.
     */
    private int select_hour = 0, select_minute = 0;//小时， 分钟
    /**
     * The month is 1-based here: setData adds 1 to Calendar.MONTH and save subtracts it again. All
     * three at zero means there is no one-off date, which is the state whenever a weekday is
     * selected.
     */
    private int year_select, month_select, day_select;//年， 月， 日
    /**
     * Weekly repeat bitmask from the bundle or the record: bit 0 is Monday up to bit 6 for Sunday,
     * so Monday plus Wednesday is 1 + 4 = 5. It is only read in initView, to restore the buttons.
     */
    private int day;//每周
    /**
     * dayList[k] is the bit value of weekday key k, and index 0 holds 0 and is never summed.
     * Adding up the selected keys gives the days mask; keys 6 and 7, for example, give 32 + 64 =
     * 96.
     */
    private int[] dayList = {0, 1, 2, 4, 8, 16, 32, 64};//序列
    /**
     * Also the page index of vp_type, so the pager pages and these values must stay in the same
     * order.
     */
    private int clockType;//0 普通闹钟，1天气闹钟 2 新闻闹钟
    /**
     * 0 means ring continuously, and the picker only produces multiples of three. Weather and news
     * alarms are saved with 1 whatever this holds.
     */
    private int mRemindNum; // 响铃次数
    /**
     * A Tones with id 0 is the default tone, and it is shown with the fixed default label rather
     * than its name.
     */
    private Tones mTones; // 铃声内容
    private String mNews; // 新闻主题
    /**
     * 0 stands for the system volume and is displayed as such; in the bundle, -1 means the value
     * was not supplied.
     */
    private int mVolume; // 音量
    /**
     * Filled asynchronously by loadTones and loadNew and null until those requests succeed; the
     * pickers refuse to open while a list is null or empty.
     */
    private List<Tile> mListTones; // 铃声内容列表
    private List<ViboxHabit.Params.Word> mListNews;
    /**
     * Audition player. At most one exists, because playTones releases the previous one; closing
     * the tone picker and onDestroyView also release it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected int getLayoutID() {
        // Built from string resources each time the layout id is requested; setSelect indexes this
        // array, so it must exist before any repeat button is restored.
        cycle = new String[]{getString(R.string.Once), getString(R.string.Monday), getString(R.string.Tuesdays),
                getString(R.string.Wednesdays), getString(R.string.Thursdays), getString(R.string.Fridays)
                , getString(R.string.Saturdays), getString(R.string.Sundays)};
        return R.layout.fragment_clock_add_type;
    }

    @Override
    protected void initView(View convertView, Bundle bundle) {
        // The cast means this fragment only works inside ClockTypeActivity, whose switchFragment
        // it calls later.
        mActivity = (ClockTypeActivity) getActivity();
        //取消弹出键盘
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        convertView.findViewById(R.id.btn_back).setOnClickListener(this);
        convertView.findViewById(R.id.layout_theme).setOnClickListener(this);
        tv_theme = convertView.findViewById(R.id.tv_theme);
        scrollView = convertView.findViewById(R.id.scrollView);
        //主题类型
        vp_type = convertView.findViewById(R.id.vp_type);
        typeAdapter = new TypeAdapter(getActivity());
        vp_type.setAdapter(typeAdapter);
        vp_type.setSaveEnabled(false); // a restored page is reported as selected, which resets the choices
        vp_type.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "select " + position);
                typeAdapter.setSelect(position);
                clockType = position;
                upUITones(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tv_clock_selected = convertView.findViewById(R.id.tv_clock_selected);
        cb1 = convertView.findViewById(R.id.cb_1);
        cb2 = convertView.findViewById(R.id.cb_2);
        cb3 = convertView.findViewById(R.id.cb_3);
        cb4 = convertView.findViewById(R.id.cb_4);
        cb5 = convertView.findViewById(R.id.cb_5);
        cb6 = convertView.findViewById(R.id.cb_6);
        cb7 = convertView.findViewById(R.id.cb_7);
        cb1.setOnClickListener(this);
        cb2.setOnClickListener(this);
        cb3.setOnClickListener(this);
        cb4.setOnClickListener(this);
        cb5.setOnClickListener(this);
        cb6.setOnClickListener(this);
        cb7.setOnClickListener(this);

        convertView.findViewById(R.id.layout_date).setOnClickListener(this);
        tvDate = convertView.findViewById(R.id.tv_date);

        mLayoutNum = convertView.findViewById(R.id.layout_num);
        mLayoutNum.setOnClickListener(this);
        mTvNum = convertView.findViewById(R.id.tv_num);
        mIvNum = convertView.findViewById(R.id.iv_num);

        mLayoutTones = convertView.findViewById(R.id.layout_tones);
        mLayoutTones.setOnClickListener(this);

        mLayoutWeather = convertView.findViewById(R.id.layout_weather);

        mTvTones = convertView.findViewById(R.id.tv_tones);
        mLayoutNews = convertView.findViewById(R.id.layout_news);
        mTvNews = convertView.findViewById(R.id.tv_news);
        mLayoutNews.setOnClickListener(this);

        convertView.findViewById(R.id.layout_volume).setOnClickListener(this);
        mTvVolume = convertView.findViewById(R.id.tv_volume);

        np_hour = convertView.findViewById(R.id.np_hour);
        np_minute = convertView.findViewById(R.id.np_minute);

        List<String> listHour = new ArrayList<>();
        // Entries run from 00 to 23, so a wheel index equals the hour it shows; the minute list,
        // 00 to 59, works the same way.
        for (int i=0; i<24; i++)
        {
            listHour.add(String.format("%02d", i));
        }
        np_hour.setDataList(listHour);

        List<String> listMinute = new ArrayList<>();
        for (int i=0; i<60; i++)
        {
            listMinute.add(String.format("%02d", i));
        }
        np_minute.setDataList(listMinute);

        np_hour.setOnWheelTouchListener(new WheelPicker.OnWheelTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // While a finger is on a wheel, the ScrollView is told not to intercept, so a
                // vertical drag turns the wheel instead of scrolling the page; lifting the finger
                // hands scrolling back.
                if (event.getAction()==MotionEvent.ACTION_UP)
                    scrollView.requestDisallowInterceptTouchEvent(false);
                else
                    scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        np_minute.setOnWheelTouchListener(new WheelPicker.OnWheelTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP)
                    scrollView.requestDisallowInterceptTouchEvent(false);
                else
                    scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        convertView.findViewById(R.id.btn_save).setOnClickListener(this);

        mapSelect = new HashMap<>();
        // The bundle is dereferenced directly, so the fragment must be given arguments. A non-null
        // mRecord means an existing alarm is being edited. Ints default to -1 where -1 marks a
        // value that was not supplied, so the record or the defaults can fill it below; days and
        // the date parts default to 0.
        mRecord = (ClockResult) bundle.getSerializable("record");
        day = bundle.getInt("days", 0);
        year_select = bundle.getInt("year", 0);
        month_select = bundle.getInt("month", 0);
        day_select = bundle.getInt("day_of_month", 0);
        String theme = bundle.getString("theme"); // 当前名称
        clockType = bundle.getInt("clock-type", -1);
        mRemindNum = bundle.getInt("remind-number", -1);
        mTones = (Tones) bundle.getSerializable("tones");
        mNews = bundle.getString("news");
        mVolume = bundle.getInt("volume", -1);

        // New alarm. An empty theme means a fresh start, so the wheels begin at the current time
        // and the name defaults to "闹钟". A non-empty theme arrives with the hour and minute that
        // the layout_theme click packed beside it, and those are restored.
        if (mRecord==null) {
            if (mTones==null) {
                mTones = new Tones(0, "默认铃声", "");
            }
            if (theme==null || theme.isEmpty() || theme.trim().isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                select_hour = calendar.get(Calendar.HOUR_OF_DAY);
                select_minute = calendar.get(Calendar.MINUTE);
                tv_theme.setText("闹钟");
            } else {
                tv_theme.setText(theme);
                select_hour = bundle.getInt("hour", 0);
                select_minute = bundle.getInt("minute", 0);
            }
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(R.string.title_newadd_clock);
            // Turns the sentinels into defaults: plain alarm type 0, continuous ringing and system
            // volume.
            if (clockType==-1) {
                clockType = 0;
            }
            if (mRemindNum==-1) {
                mRemindNum = 0;
            }
            if (mVolume==-1) {
                mVolume = 0;
            }
        } else {
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(R.string.title_modify_clock);

            // Editing: each value the bundle did not supply falls back to the Clock saved in the
            // record.
            Clock clock = mRecord.passback;
            //设置主题类型
            if (theme==null || theme.isEmpty() || theme.trim().isEmpty()) {
                String text = clock.text;
                Logger.d(TAG, "text " + text);
                //提醒类型且有文案时显示文案，否则显示名称
                if (clock.type != 0 && text != null && !text.isEmpty() && !text.trim().isEmpty()) {
                    tv_theme.setText(clock.text); // 提醒
                } else {
                    tv_theme.setText(clock.name);
                }
            } else {
                tv_theme.setText(theme);
            }

            // Only the bundle packed by the layout_theme click contains "hour", and that bundle
            // also carries the date the user picked; otherwise the record's date is used.
            if (!bundle.containsKey("hour")) {
                year_select = clock.year;
                month_select = clock.month;
                day_select = clock.day;
            }
            // getInt with a default returns the bundle's value when the key is present, and
            // otherwise the record's value.
            select_minute = bundle.getInt("minute", clock.minute);
            select_hour = bundle.getInt("hour", clock.hour);

            // Unless the bundle comes back from the theme page, a days value of 0 cannot be told
            // apart from an absent one, so an empty repeat selection falls back to the record's
            // saved days.
            if (day==0 && !bundle.containsKey("hour")) {
                day = clock.days;
            }
            if (clockType==-1) {
                clockType = clock.clockType;
            }
            if (mTones==null) {
                // Rebuilt from the saved id, name and URL when no tone was passed in.
                mTones = new Tones(clock.tonesId, clock.tones, clock.tonesUrl);
            }
            if (mNews==null || mNews.isEmpty()) {
                mNews = clock.newsName;
            }
            if (mRemindNum==-1) {
                mRemindNum = clock.number;
            }
            if (mVolume==-1) {
                mVolume = clock.volume;
            }

            Logger.d(TAG, year_select + " " + month_select + " " +  day_select);
        }
        // Initial labels use the same rules as upUITones: a count of 0 reads "一直响铃" and tone id 0
        // reads as the default tone.
        if (mRemindNum==0) {
            mTvNum.setText("一直响铃");
        } else {
            mTvNum.setText(String.format("%d 次", mRemindNum));
        }
        if (mTones.getId()==0) {
            mTvTones.setText("默认铃声");
        } else {
            mTvTones.setText(mTones.getName());
        }
        // An empty topic falls back to "今日新闻", so mNews is non-null from here on.
        if (mNews==null || mNews.isEmpty()) {
            mNews = "今日新闻";
        }
        mTvNews.setText(mNews);
        if (mVolume==0) {
            mTvVolume.setText("系统音量");
        } else {
            mTvVolume.setText(mVolume + "");
        }
        // Decodes the repeat mask into button selections. toBinaryString followed by parseInt
        // reads the bits as a decimal number so that %07d can left-pad them to seven digits: day 5
        // gives "101", then 101, then "0000101". Masks are expected to lie within 0..127, meaning
        // seven digits.
        String binary = Integer.toBinaryString(day);
        //格式化二进制
        binary = String.format("%07d", Integer.parseInt(binary));
        // The leading space takes index 0, so with one element per character the seven digits sit
        // at 1..7. strs[8-i] reads them from the right: i = 1 reads the lowest bit (Monday) and i
        // = 7 the highest (Sunday). For "0000101", i = 1 and i = 3 read "1", which selects Monday
        // and Wednesday.
        String[] strs = (" " + binary).split("");
        for (int i=1; i<strs.length; i++) {
            String bit = strs[8-i];
            // mapSelect starts empty, so each setSelect here turns its day on, and it also clears
            // the one-off date.
            switch (i) {
                case 1:
                    if (bit.equals("1")) {
                        setSelect(cb1, 1);
                    }
                    break;
                case 2:
                    if (bit.equals("1")) {
                        setSelect(cb2, 2);
                    }
                    break;
                case 3:
                    if (bit.equals("1")) {
                        setSelect(cb3, 3);
                    }
                    break;
                case 4:
                    if (bit.equals("1")) {
                        setSelect(cb4, 4);
                    }
                    break;
                case 5:
                    if (bit.equals("1")) {
                        setSelect(cb5, 5);
                    }
                    break;
                case 6:
                    if (bit.equals("1")) {
                        setSelect(cb6, 6);
                    }
                    break;
                case 7:
                    if (bit.equals("1")) {
                        setSelect(cb7, 7);
                    }
                    break;
            }
        }

        np_hour.setSelected(select_hour);
        np_minute.setSelected(select_minute);

        // With no weekday selected the alarm is a one-off: setSelect(null, 0) writes the once
        // label and shows the stored date, or today's date if any part of it is zero. mapSelect
        // was created above, so it is not null here.
        if (mapSelect == null || mapSelect.isEmpty()) {
            setSelect(null, 0);
        }
        // Both requests run in the background; their lists are needed only when the tone or news
        // picker opens.
        loadTones();
        loadNew();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "mClockType " + clockType);
        String news = mNews; // a new pager reports this page as selected, which resets the news topic
        // Places the pager on the restored type; upUITones with refresh true then shows the rows
        // for that type while keeping the current settings.
        vp_type.setCurrentItem(clockType);
        mNews = news;
        upUITones(clockType, true);
    }

    private void loadNew() {
        // Fetches the news topics on an IO thread and delivers them on the main thread. A response
        // that is not valid JSON becomes an empty ViboxHabit instead of an error. Only the first
        // page's params are kept as the picker list; any other result leaves mListNews unchanged,
        // and a failure is only logged.
        Observable.create(new ObservableOnSubscribe<ViboxHabit>() {
            @Override
            public void subscribe(ObservableEmitter<ViboxHabit> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setPublic();
                map.put("typeName", "aibox");
                map.put("sceneCode", "aibox_news_clock");
                String str = HiCloudSDKWrapper.getVoiceBoxService().secondParams(HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, map);
                Logger.d(TAG, "clock news " + str);
                ViboxHabit viboxHabit;
                try {
                    viboxHabit = new Gson().fromJson(str, ViboxHabit.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    viboxHabit = new ViboxHabit();
                }
                emitter.onNext(viboxHabit);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ViboxHabit>() {
            @Override
            public void accept(ViboxHabit viboxHabit) throws Exception {
                if (viboxHabit!=null && viboxHabit.resultCode==0) {
                    if (viboxHabit.pageParams!=null && !viboxHabit.pageParams.isEmpty()) {
                        ViboxHabit.Params params = viboxHabit.pageParams.get(0);
                        mListNews = params.params;
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "clock news " + throwable);
            }
        });
    }

    private void loadTones() {
        // Fetches the tone list in the same way as loadNew: parsing on an IO thread, an empty
        // ColumnResult for invalid JSON, and on the main thread only the tiles of the first column
        // kept. A failure is only logged, which leaves mListTones unchanged.
        Observable.create(new ObservableOnSubscribe<ColumnResult>() {
            @Override
            public void subscribe(ObservableEmitter<ColumnResult> emitter) throws Exception {
                HashMap map = HiCloudSDKWrapper.setPublic();
                map.put("typeName", "aibox");
                map.put("targetType", "21");
                map.put("resourceType", "1");
                String str = HiCloudSDKWrapper.getVoiceBoxService().activityResources(HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, map);
                Logger.d(TAG, "clock tones: " + str);
                ColumnResult columnResult;
                try {
                    columnResult = new Gson().fromJson(str, ColumnResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    columnResult = new ColumnResult();
                }
                emitter.onNext(columnResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ColumnResult>() {
            @Override
            public void accept(ColumnResult columnResult) throws Exception {
                if (columnResult!=null && columnResult.resultCode==0) {
                    if (columnResult.columns!=null && !columnResult.columns.isEmpty()) {
                        mListTones = columnResult.columns.get(0).tiles;
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "clock tones " + throwable);
            }
        });
    }

    //切换类型时重置为默认设置
    private void upUITones(int type, boolean refresh) {
        // refresh false comes from a type change by the user and restores the default count, tone
        // and news; refresh true only redraws the rows from the current values.
        if (!refresh) {
            mRemindNum = 0;
            mTones = new Tones(0, "默认铃声", "");
            mNews = "今日新闻";
        }
        // Type 0, the plain alarm, shows the tone row and lets the user choose the ring count.
        if (type==0) {
            mLayoutWeather.setVisibility(View.GONE);
            mLayoutTones.setVisibility(View.VISIBLE);
            mLayoutNews.setVisibility(View.GONE);
            mLayoutNum.setEnabled(true);
            mIvNum.setVisibility(View.VISIBLE);

            if (mRemindNum==0) {
                mTvNum.setText("一直响铃");
            } else {
                mTvNum.setText(String.format("%d 次", mRemindNum));
            }

            if (mTones.getId()==0) {
                mTvTones.setText("默认铃声");
            } else {
                mTvTones.setText(mTones.getName());
            }

        } else if (type==1) {
            // Weather and news alarms ring once: the count row is disabled, its arrow hidden and
            // its label fixed at 1, matching the number save writes for these types.
            mLayoutWeather.setVisibility(View.VISIBLE);
            mLayoutTones.setVisibility(View.GONE);
            mLayoutNews.setVisibility(View.GONE);
            mLayoutNum.setEnabled(false);
            mIvNum.setVisibility(View.INVISIBLE);
            mTvNum.setText(String.format("%d 次", 1));
        } else {
            // Every type other than 0 and 1 is handled as a news alarm here.
            mLayoutWeather.setVisibility(View.GONE);
            mLayoutTones.setVisibility(View.GONE);
            mLayoutNews.setVisibility(View.VISIBLE);
            mLayoutNum.setEnabled(false);
            mIvNum.setVisibility(View.INVISIBLE);
            mTvNum.setText(String.format("%d 次", 1));
            mTvNews.setText(mNews);
        }
    }

    @Override
    protected void onViewClick(int viewId) {
        // Single handler for every view that initView registered with this fragment as its click
        // listener.
        switch (viewId) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();//返回上级目录
                break;
            case R.id.layout_theme:
                // Snapshots every current choice into a bundle whose keys are the ones initView
                // reads, so the state survives a trip to the activity's page 2 and back. The days
                // mask is rebuilt from mapSelect with dayList; Tuesday and Friday, for example,
                // give 2 + 16 = 18.
                String theme = tv_theme.getText().toString();
                select_hour = np_hour.getSelect();
                select_minute = np_minute.getSelect();

                Bundle bundle = new Bundle();
                int days = 0;
                if (mapSelect != null && !mapSelect.isEmpty()) {
                    for (Integer key : mapSelect.keySet()) {
                        int val = dayList[key];
                        days += val;
                    }
                }
                bundle.putString("theme", theme);//名称
                bundle.putInt("hour", select_hour);
                bundle.putInt("minute", select_minute);
                bundle.putInt("days", days);//闹钟的重复
                bundle.putSerializable("record", mRecord);
                bundle.putInt("year", year_select);
                bundle.putInt("month", month_select);
                bundle.putInt("day_of_month", day_select);
                // The type is taken from the pager position, not from the clockType field.
                bundle.putInt("clock-type", vp_type.getCurrentItem());
                bundle.putInt("remind-number", mRemindNum);
                bundle.putSerializable("tones", mTones);
                bundle.putString("news", mNews);
                bundle.putInt("volume", mVolume);
                // This fragment is popped before the switch, so from here on its state lives only
                // in the bundle.
                getFragmentManager().popBackStack();
                mActivity.switchFragment(2, bundle);
                break;
            case R.id.cb_1:
                // Each weekday button toggles its own key, and turning a day on clears the one-off
                // date.
                setSelect(cb1, 1);
                break;
            case R.id.cb_2:
                setSelect(cb2, 2);
                break;
            case R.id.cb_3:
                setSelect(cb3, 3);
                break;
            case R.id.cb_4:
                setSelect(cb4, 4);
                break;
            case R.id.cb_5:
                setSelect(cb5, 5);
                break;
            case R.id.cb_6:
                setSelect(cb6, 6);
                break;
            case R.id.cb_7:
                setSelect(cb7, 7);
                break;
            case R.id.layout_date:
                // Picking a date makes the alarm a one-off. The date is stored first, then
                // setSelect(null, 0) clears every weekday and shows that date.
                DateSelectPopup.getInstance().setListener(new DateSelectPopup.Listener() {
                    @Override
                    public void ensure(int year, int month, int day) {
                        year_select = year;
                        month_select = month;
                        day_select = day;
                        setSelect(null, 0);
                        Logger.d(TAG, year + "-" + month + "-" + day);
                    }
                }).show(mActivity, 10);
                break;
            case R.id.layout_num:
                List<String> listNum = new ArrayList<>();
                listNum.add("一直响铃");
                // The options are continuous ringing followed by 3, 6, 9 and 12 times.
                for (int i=1; i<5; i++) {
                    listNum.add(String.format("%d 次", i*3));
                }
                SelectListCheckBoxPopup.getInstance(mActivity)
                        .setRemid("响铃次数")
                        .setData(listNum, new SelectListCheckBoxPopup.Select<String>() {
                            @Override
                            public boolean isSelect(int position, String s) {
                                // The checked row is found by comparing its text with the label
                                // built from mRemindNum; a count of 0 matches only the first row.
                                if (mRemindNum==0 && position==0) {
                                    return true;
                                } else {
                                    return s!= null && !s.isEmpty() && s.equals(String.format("%d 次", mRemindNum));
                                }
                            }
                        })
                        .setBack(new SelectListCheckBoxPopup.Listener<String>() {
                            @Override
                            public boolean click(int position, String s) {
                                return true;
                            }
                        })
                        .setAdapterManager(new SelectListCheckBoxPopup.AdapterManager<String>() {
                            @Override
                            public void convert(RecyclerView.Adapter adapter, BaseRecyclerAdapter.Holder holder, String s, int position, boolean isSelect) {
                                holder.setText(R.id.tv_content, s);
                                if (isSelect) {
                                    holder.initView(R.id.iv_checkbox).setBackgroundResource(R.drawable.radio_on);
                                } else {
                                    holder.initView(R.id.iv_checkbox).setBackgroundResource(R.drawable.radio_off);
                                }
                            }

                            @Override
                            public boolean click(int position, String s) {
                                // The position maps straight to the count because the options step
                                // by three: row 0 gives 0 (continuous) and row 2 gives 6.
                                mRemindNum = position*3;
                                if (mRemindNum==0) {
                                    mTvNum.setText("一直响铃");
                                } else {
                                    mTvNum.setText(String.format("%d 次", mRemindNum));
                                }
                                return true;
                            }

                            @Override
                            public int getLayoutID() {
                                return R.layout.item_recyclerview_text_;
                            }
                        }).show();
                break;
            case R.id.layout_tones:
                // The tone list may not have arrived yet, or its request may have failed, so the
                // picker does not open.
                if (mListTones==null || mListTones.isEmpty()) {
                    ToastUtil.showToast(mActivity, "未获取到铃声信息");
                    return;
                }
                SelectListCheckBoxPopup.getInstance(mActivity)
                        .setRemid("铃声内容")
                        .setData(mListTones, new SelectListCheckBoxPopup.Select<Tile>() {
                            @Override
                            public boolean isSelect(int position, Tile tile) {
                                String s = mTvTones.getText().toString();
                                // The checked tile is found by comparing titles with the displayed
                                // tone label.
                                return tile.showInfo.title!=null && !tile.showInfo.title.isEmpty() && s!=null && !s.isEmpty() && tile.showInfo.title.equals(s);
                            }
                        })
                        .setOnDismissListener(new SelectListCheckBoxPopup.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Closing the picker stops and releases any audition, so playback
                                // does not outlive it.
                                if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                                if (mediaPlayer!=null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            }
                        })
                        .setBack(new SelectListCheckBoxPopup.Listener<Tile>() {
                            @Override
                            public boolean click(int position, Tile tile) {
                                return true;
                            }
                        })
                        .setAdapterManager(new SelectListCheckBoxPopup.AdapterManager<Tile>() {
                            // Row whose audition icon is shown as focused, or -1 for none. A new
                            // AdapterManager is created each time the picker opens, so this starts
                            // at -1 every time.
                            private int position_audition = -1; // 试听播放的position

                            @Override
                            public void convert(RecyclerView.Adapter adapter, BaseRecyclerAdapter.Holder holder, Tile tile, int position, boolean isSelect) {
                                holder.setText(R.id.tv_content, tile.showInfo.title);
                                if (isSelect) {
                                    holder.initView(R.id.iv_checkbox).setBackgroundResource(R.drawable.radio_on);
                                } else {
                                    holder.initView(R.id.iv_checkbox).setBackgroundResource(R.drawable.radio_off);
                                }
                                ImageButton ibtn_hear = (ImageButton) holder.initView(R.id.ibtn_try_hear);
                                // Rows are recycled, so the icon is set on every bind rather than
                                // only when playback starts.
                                if (position != position_audition) {
                                    GlideUtils.getInstance().glideLoad(mActivity, R.drawable.ic_audition_normal_48, ibtn_hear);
                                } else {
                                    GlideUtils.getInstance().glideLoad(mActivity, R.drawable.ic_audition_focused_48, ibtn_hear);
                                }
                                ibtn_hear.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The previously focused row is re-bound so it returns to
                                        // the normal icon, while playTones sets the focused icon
                                        // on the clicked row.
                                        int old_position_audition = position_audition;
                                        position_audition = position;
                                        if (old_position_audition != -1) {
                                            adapter.notifyItemChanged(old_position_audition);
                                        }
                                        if (tile!=null && tile.aivbInfo!=null) {
                                            playTones(tile.aivbInfo.playParam, ibtn_hear);
                                        }
                                    }
                                });
                            }

                            @Override
                            public boolean click(int position, Tile tile) {
                                // Choosing a tile replaces mTones with its id and title. The URL
                                // is the play_url of the first element of the tile's playParam
                                // JSON array, and it stays empty if that array is empty or cannot
                                // be parsed.
                                if (tile != null) {
                                    mTones = new Tones(tile.id, tile.showInfo.title, "");
                                    if (tile.aivbInfo!=null) {
                                        try {
                                            JSONArray jsonArray = new JSONArray(tile.aivbInfo.playParam);
                                            if (jsonArray.length()>0) {
                                                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                                mTones.setUrl(jsonObject.optString("play_url"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                mTvTones.setText(mTones.getName());
                                // Cleared so that, on later binds, every row shows the normal
                                // icon.
                                position_audition = -1;
                                return true;
                            }

                            @Override
                            public int getLayoutID() {
                                return R.layout.item_recyclerview_tones;
                            }
                        }).show();
                break;
            case R.id.layout_news:
                // The news list may not have arrived yet, so the picker does not open.
                if (mListNews==null || mListNews.isEmpty()) {
                    ToastUtil.showToast(mActivity, "未获取到铃声信息");
                    return;
                }
                SelectListCheckBoxPopup.getInstance(mActivity)
                        .setRemid("铃声内容")
                        .setData(mListNews, new SelectListCheckBoxPopup.Select<ViboxHabit.Params.Word>() {
                            @Override
                            public boolean isSelect(int position, ViboxHabit.Params.Word word) {
                                String s = mTvNews.getText().toString();
                                // The checked topic is found by comparing its name with the
                                // displayed news label.
                                return s!= null && !s.isEmpty() && s.equals(word.name);
                            }
                        })
                        .setBack(new SelectListCheckBoxPopup.Listener<ViboxHabit.Params.Word>() {
                            @Override
                            public boolean click(int position, ViboxHabit.Params.Word word) {
                                // The chosen topic updates both mNews and its label, and mNews is
                                // what save stores for a news alarm.
                                mNews = word.name;
                                mTvNews.setText(mNews);
                                return true;
                            }
                        })
                        .setAdapterManager(new SelectListCheckBoxPopup.AdapterManager<ViboxHabit.Params.Word>() {

                            @Override
                            public void convert(RecyclerView.Adapter adapter, BaseRecyclerAdapter.Holder holder, ViboxHabit.Params.Word word, int position, boolean isSelect) {
                                holder.setText(R.id.tv_content, word.name);
                                if (isSelect) {
                                    holder.initView(R.id.iv_checkbox).setBackgroundResource(R.drawable.radio_on);
                                } else {
                                    holder.initView(R.id.iv_checkbox).setBackgroundResource(R.drawable.radio_off);
                                }
                            }

                            @Override
                            public boolean click(int position, ViboxHabit.Params.Word word) {
                                mNews = word.name;
                                mTvNews.setText(mNews);
                                return true;
                            }

                            @Override
                            public int getLayoutID() {
                                return R.layout.item_recyclerview_text_;
                            }
                        }).show();
                break;
            case R.id.layout_volume:
                // The popup starts at the current volume, and the confirmed value is shown the
                // same way as in initView, with 0 as system volume.
                VolumePopup.getInstance()
                        .setVolume(mVolume)
                        .setListener(new VolumePopup.Listener() {
                            @Override
                            public void ensure(int volume) {
                                mVolume = volume;
                                if (mVolume==0) {
                                    mTvVolume.setText("系统音量");
                                } else {
                                    mTvVolume.setText(mVolume + "");
                                }
                            }
                        })
                        .show(mActivity);
                break;
            case R.id.btn_save:
                // Saving requires a bound sound box, an online device and no TV companion mode;
                // each failed check shows its message and stops.
                if (mActivity!=null && !mActivity.isFinishing() && !SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                    HasNoBindSoundboxDialog.show(mActivity);
                    return;
                }
                if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
                    return;
                }
                if (SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {//tv陪伴模式下，禁止操作
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
                    return;
                }
                String theme2 = tv_theme.getText().toString();
                // This local variable shadows the field and is read from the pager's current page.
                int clockType = vp_type.getCurrentItem();
                // Fields common to every type. The weekday selection is passed as mapSelect
                // itself, and a saved alarm is always enabled.
                Clock clock = new Clock()
                        .setYear(year_select)
                        .setMonth(month_select)
                        .setDay(day_select)
                        .setDays(mapSelect)
                        .setMinute(np_minute.getSelect())
                        .setEnabled(1)
                        .setVolume(mVolume)
                        .setClockType(clockType)
                        .setHour(np_hour.getSelect());
                // A weather alarm carries no tone and no news and rings once.
                if (clockType==1) {
                    // 天气闹钟
                    clock.setName(theme2)
                            .setType(0)
                            .setTones(null)
                            .setNews(null)
                            .setNumber(1)
                            .setText("");
                } else if (clockType==2) {
                    // 新闻闹钟
                    clock.setName(theme2)
                            .setType(0)
                            .setTones(null)
                            .setNumber(1)
                            .setNews((mNews!=null && !mNews.isEmpty()) ? mNews : "今日新闻")
                            .setText("");
                } else {
                    // A plain alarm keeps "闹钟", or an empty name, as its name and has type 0. Any
                    // other name makes it a reminder of type 1, whose text is the name and whose
                    // name is the fixed "提醒"; initView reverses this by showing the text for
                    // non-zero types.
                    if (theme2==null || theme2.isEmpty() || theme2.equals("闹钟")) {
                        clock.setText("")
                                .setType(0)
                                .setNumber(mRemindNum)
                                .setNews(null)
                                .setTones(mTones)
                                .setName(theme2);
                    } else {
                        clock.setType(1)
                                .setNews(null)
                                .setNumber(mRemindNum)
                                .setTones(mTones)
                                .setText(theme2)
                                .setName("提醒");
                    }
                }
                // Only one-off alarms carry a date, since selecting a weekday sets all three parts
                // to zero. The date and the chosen time go into a Calendar with seconds and
                // milliseconds zeroed and the month shifted to Calendar's 0-based form. If that
                // instant is now or earlier, the user is told and nothing is saved: today at
                // 07:00, when it is 08:15, is rejected.
                if (year_select!=0 || month_select!=0 || day_select!=0) {
                    long millis = Calendar.getInstance().getTimeInMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year_select);
                    calendar.set(Calendar.MONTH, month_select-1);
                    calendar.set(Calendar.DAY_OF_MONTH, day_select);
                    calendar.set(Calendar.HOUR_OF_DAY, clock.hour);
                    calendar.set(Calendar.MINUTE, clock.minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long time = calendar.getTimeInMillis();
                    if (millis >= time) {
                        new RemindDialog.Builder(mActivity)
                                .setBlackText("设置的闹钟时间需晚于当前时间哦")
                                .setButton("知道了", null)
                                .setCancelbal(true)
                                .setCanceledOnTouchOutside(true)
                                .show();
                        return; // 指定日期的闹钟，如果日期时间已经过期，不设置
                    }
                }
                save(clock);
                break;
        }
    }

    // 播放铃声
    private void playTones(String playParam, ImageButton ibtn_hear) {
        // Nothing plays for an empty parameter or a missing button.
        if (playParam==null || playParam.isEmpty() || ibtn_hear==null) {
            return;
        }
        // Any earlier audition is stopped and released first, so only one player exists at a time.
        if (mediaPlayer!=null) { // 停止之前播放
            Logger.e("ClickTAG", "ssss");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            // playParam is a JSON array, and the play_url of its first element is the audio
            // source; an empty array plays nothing, and malformed JSON is only printed.
            JSONArray jsonArray = new JSONArray(playParam);
            if (jsonArray.length()>0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                String playUrl = jsonObject.optString("play_url");
                Logger.e("ClickTAG", "click6:" + System.currentTimeMillis());
                // MediaPlayer.create returns a player that is already prepared, or null when the
                // source cannot be opened, and the null case is reported with a toast.
                mediaPlayer = MediaPlayer.create(mActivity, Uri.parse(playUrl));
                if (mediaPlayer==null) {
                    ToastUtil.showToast(mActivity, "播放错误");
                    return;
                }
                Logger.e("ClickTAG", "click99:" + System.currentTimeMillis());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        GlideUtils.getInstance().glideLoad(mActivity, R.drawable.ic_audition_focused_48, ibtn_hear);
                        mediaPlayer.setLooping(false);
                        mediaPlayer.start();
                    }
                });
                Logger.e("ClickTAG", "click7:" + System.currentTimeMillis());
                // 播放出错时提示
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ToastUtil.showToast(mActivity, "播放错误");
                        // Returning false makes MediaPlayer go on to call the completion listener,
                        // which restores the normal icon.
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // 播放完毕
                        if (!mActivity.isDestroyed()) {
                            GlideUtils.getInstance().glideLoad(mActivity, R.drawable.ic_audition_normal_48, ibtn_hear);
                        }
                    }
                });
                Logger.e("ClickTAG", "click8:" + System.currentTimeMillis());
                // The icon turns focused as playback starts and returns to normal on completion.
                GlideUtils.getInstance().glideLoad(mActivity, R.drawable.ic_audition_focused_48, ibtn_hear);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save(Clock clock) {
        // Shows the loading dialog, uploads on an IO thread, then posts the device command on the
        // main thread. Every failure path dismisses the dialog and shows the add or modify failure
        // message chosen by mRecord; on success the dialog is dismissed inside the command
        // callback.
        LoadingDialog.show(mActivity);
        Observable.create(new ObservableOnSubscribe<VipClockResult>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<VipClockResult> emitter) throws Exception {
                RecordBody content;
                // A new alarm gets a record with the clock content type and fixed values in the
                // other fields. An edit copies the existing record's fields, so only the passback
                // Clock differs.
                if (mRecord==null) {
                    content = new RecordBody()
                            .setContentType(TypeCode.Content.CLOCK.getValue())
                            .setDetail_url("0")
                            .setPassback(clock)
                            .setProductCode("HISVB")
                            .setProgram_id("0")
                            .setProvider("0")
                            .setWxpushsrc("0");
                } else {
                    content = new RecordBody()
                            .setContentType(mRecord.contentType)
                            .setDetail_url(mRecord.detail_url)
                            .setPassback(clock)
                            .setProductCode(mRecord.productCode)
                            .setProgram_id(mRecord.program_id)
                            .setProvider(mRecord.provider)
                            .setWxpushsrc(Integer.toString(mRecord.wxpushsrc));
                }
                // The record is wrapped with the common request parameters and uploaded, and the
                // response is parsed; invalid JSON yields an empty VipClockResult.
                String passback = HiCloudSDKWrapper.setVIPPublic(content);
                String str = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, passback);
                Logger.d(TAG, "添加闹钟 >>> " + str);
                VipClockResult vipClockResult;
                try {
                    vipClockResult = new Gson().fromJson(str, VipClockResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    vipClockResult = new VipClockResult();
                }
                emitter.onNext(vipClockResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipClockResult>() {
            @Override
            public void accept(VipClockResult vipClockResult) throws Exception {
                // Success requires errorCode 0, at least one returned record and a non-empty
                // program_id. The id is parsed as an int and sent with SET_CLOCK for a new alarm
                // or EDIT_CLOCK for an existing one.
                if (vipClockResult!=null && vipClockResult.errorCode==0 ) {
                    if (vipClockResult.records!=null && !vipClockResult.records.isEmpty()) {
                        String programID = vipClockResult.records.get(0).program_id;
                        Logger.d(TAG, "programID：" + programID);
                        if (programID!=null && !programID.isEmpty()) {
                            CmdUtil.init(mActivity)
                                    .postCmd(mRecord==null ? CtrCmd.CTR_CMD_ID.SET_CLOCK : CtrCmd.CTR_CMD_ID.EDIT_CLOCK, Integer.parseInt(programID), new CmdUtil.CallBack() {
                                        @Override
                                        public void run(boolean status) {
                                            // The loading dialog stays up until the device
                                            // answers. On success the fragment pops itself only if
                                            // it is still attached, and then the activity moves to
                                            // page 3.
                                            LoadingDialog.dismiss();
                                            if (status) {
                                                if (mRecord!=null) {
                                                    ToastUtil.showToast(mActivity, "修改闹钟成功");
                                                } else {
                                                    ToastUtil.showToast(mActivity, "新增闹钟成功");
                                                }
                                                if (mActivity!=null && !mActivity.isFinishing()) {
                                                    if (isAdded() && !isDetached()) {
                                                        getFragmentManager().popBackStack();
                                                    }
                                                    mActivity.switchFragment(3, null);
                                                }
                                            } else {
                                                if (mRecord!=null) {
                                                    ToastUtil.showToast(mActivity, "修改闹钟失败");
                                                } else {
                                                    ToastUtil.showToast(mActivity, "新增闹钟失败");
                                                }
                                            }
                                        }
                                    });
                        } else {
                            LoadingDialog.dismiss();
                            if (mRecord!=null) {
                                ToastUtil.showToast(mActivity, "修改闹钟失败");
                            } else {
                                ToastUtil.showToast(mActivity, "新增闹钟失败");
                            }
                        }
                    } else {
                        LoadingDialog.dismiss();
                        if (mRecord!=null) {
                            ToastUtil.showToast(mActivity, "修改闹钟失败");
                        } else {
                            ToastUtil.showToast(mActivity, "新增闹钟失败");
                        }
                    }
                } else {
                    LoadingDialog.dismiss();
                    if (mRecord!=null) {
                        ToastUtil.showToast(mActivity, "修改闹钟失败");
                    } else {
                        ToastUtil.showToast(mActivity, "新增闹钟失败");
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network and parsing errors end up here, and so does any exception thrown inside
                // the success consumer above, such as a program_id that is not a number.
                Logger.e(TAG, "添加闹钟 " + throwable);
                LoadingDialog.dismiss();
                if (mRecord!=null) {
                    ToastUtil.showToast(mActivity, "修改闹钟失败");
                } else {
                    ToastUtil.showToast(mActivity, "新增闹钟失败");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView");
        // The audition player is released with the view. vp_type is cleared as well, and initView
        // assigns it again.
        if (mediaPlayer!=null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        vp_type = null;
    }

    private void setSelect(Button bt, Integer key) {
        // With key 0, clears every weekday and makes the alarm a one-off; with key 1..7, toggles
        // that weekday. In both cases the repeat label is rewritten.
        String content = "";
        // Unselects all seven buttons, sets the once label, and shows the stored date, or sets and
        // shows today's date if any part of it is 0.
        if (key==0) {
            for (int i=1; i<=7; i++) {
                Button button = mapSelect.get(i);
                if (button != null) {
                    button.setBackgroundResource(R.drawable.bg_circle_uncheck);//未选中的背景色
                    button.setTextColor(mActivity.getResources().getColor(R.color.text_normal));
                }
                mapSelect.remove(i);
            }
            content = cycle[0];
            if (year_select==0 || month_select==0 || day_select==0) {
                setData();
            } else {
                tvDate.setText(year_select + "-" + month_select + "-" + day_select);
            }
        } else {
            Button ib = mapSelect.get(key);
            // Turning a day on drops the one-off date, because an alarm either repeats weekly or
            // fires on one date. Turning a day off leaves the date parts as they are.
            if (ib == null) {
                mapSelect.put(key, bt);
                bt.setBackgroundResource(R.drawable.bg_circle_checked);
                bt.setTextColor(mActivity.getResources().getColor(R.color.text_selected));
                year_select = 0;
                month_select = 0;
                day_select = 0;
                tvDate.setText("");
            } else {
                mapSelect.remove(key);
                ib.setBackgroundResource(R.drawable.bg_circle_uncheck);
                ib.setTextColor(mActivity.getResources().getColor(R.color.text_normal));
            }
            // Rebuilds the mask and the label in key order. deal doubles from 1 up to 64, so keys
            // 1 and 3 selected give day = 1 + 4 = 5 and a label of "每" followed by the Monday and
            // Wednesday names joined by "、".
            int day = 0, deal = 1;
            for (int i=1; i<8; i++) {
                Button button = mapSelect.get(i);
                if (i > 1) {
                    deal *= 2;
                }
                if (button != null) {
                    day += deal;
                    if (content == null || content.isEmpty()) {
                        content = "每" + cycle[i];
                    } else {
                        content = content + "、" + cycle[i];
                    }
                }
            }
            // With no day left selected the alarm returns to a one-off with today's date. Masks
            // with their own labels: 31 is Monday to Friday, 127 all seven days, 96 Saturday and
            // Sunday; any other set gets "提醒" appended.
            if (content == null || content.isEmpty()) {
                content = getString(R.string.Once);
                setData();
            } else if (day == 31) {
                content = "工作日提醒";
            } else if (day == 127) {
                content = "每天提醒";
            } else if (day == 96) {
                content = "非工作日提醒";
            } else {
                content = content + "提醒";
            }
        }
        tv_clock_selected.setText(content);
    }

    private void setData() {
        // Stores today's date with a 1-based month and shows it as year-month-day without zero
        // padding.
        Calendar calendar = Calendar.getInstance();
        year_select = calendar.get(Calendar.YEAR);
        month_select = calendar.get(Calendar.MONTH) + 1;
        day_select = calendar.get(Calendar.DAY_OF_MONTH);
        tvDate.setText(year_select + "-" + month_select + "-" + day_select);
    }
}
