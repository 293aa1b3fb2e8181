/*
 * Keeps one shared cache of smart-home devices merged from two clouds: the jhl side comes through
 * SmartHomeMgrJhl and the jhk side through SmartHomeMgrJhk. It also keeps a list of third-party
 * platforms drawn from both. getInstance must first receive a non-null context, which sets up both
 * managers. getDeviceList runs one pool task per cloud. Each task filters its fresh list and
 * compares it with its last stored copy; on a change it swaps only its own entries in mDeviceList
 * and reports a copy. getCachedDeviceList, isNameExist and updateCacheDeviceInfo read or patch
 * mDeviceList under its lock, and getPlatfromList fills mPlatformlist from both sources, reporting
 * after each one.
 */
package com.ms.smartsoundbox.cloud.aiotmgr;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zalmevik.smarthome.sdk.bean.wgapi.Device;
import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotPlatform;
import com.ms.smartsoundbox.cloud.data.DeviceCodeDataList;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.smarthome.aiot.IOTContentUtilJhl;
import com.ms.smartsoundbox.smarthome.aiot.IOTDataCallBack;
import com.ms.smartsoundbox.smarthome.aiot.data.DataPlatformTypeItem;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Partner;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Supportjhldevtype;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.ComparatorHanYuPinYin;
import com.ms.smartsoundbox.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * aiot相关
 */

public class AiotMgr {

    /**
     * Holds the application context; set only by the first getInstance call that gets a non-null
     * context, and read by init, getSoundBoxInfo and getPlatfromList.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Filled by init; supplies the jhk device list and the jhl device types that jhk also
     * supports.
     */
    private SmartHomeMgrJhk mgrJhk;

    /**
     * Filled by init; supplies the current home, its bound jhl devices, the box info refresh and
     * the sound box checks.
     */
    private SmartHomeMgrJhl mgrJhl;

    /***
     * aiot设备列表
     */
    private List<AiotDevice> mDeviceList;

    /**
     * aiot平台列表
     */
    private List<AiotPlatform> mPlatformlist = new ArrayList<>();

    /**
     * 上一次获取的jhl/jhk设备列表（用于判断列表是否变化）及jhk支持的jhl设备类型
     */
    private List<Device> mJhlDeviceList;

    /**
     * Last jhk list after virtual devices were dropped, sound boxes included; it is the base for
     * the next change check and the lock for the jhk task.
     */
    private List<Devices> mJhkDeviceList;

    /**
     * Jhl device categories and subtypes that jhk also handles; null until loaded or after a
     * failed load, and while null no jhl device is filtered out for jhk.
     */
    private List<Supportjhldevtype> mJhkSupportJhlDevTypes;

    /**
     * 设备名称比较器
     */
    private ComparatorHanYuPinYin mAiotListComparator = new ComparatorHanYuPinYin<AiotDevice>() {

        // Orders devices by the pinyin string built from each nickname, compared with
        // String.compareTo, so the order is that of the converted strings.
        @Override
        public int compare(AiotDevice lhs, AiotDevice rhs) {

            //两者排序结果
            int result;

            //比较器按照拼音排序
            result = convertToHanYuPinYinString(lhs.getDeviceNickName())
                    .compareTo(convertToHanYuPinYinString(rhs.getDeviceNickName()));

            return result;
        }
    };

    /**
     * 平台比较器
     */
    private ComparatorHanYuPinYin mPlatformListComparator = new ComparatorHanYuPinYin<AiotPlatform>() {

        // Same pinyin ordering as the device comparator, applied to platform names instead of
        // nicknames.
        @Override
        public int compare(AiotPlatform lhs, AiotPlatform rhs) {

            //两者排序结果
            int result;

            //比较器按照拼音排序
            result = convertToHanYuPinYinString(lhs.getPlatformname())
                    .compareTo(convertToHanYuPinYinString(rhs.getPlatformname()));

            return result;
        }
    };

    private static final String TAG = "AiotMgr";


    /**
     * The three device lists are created once and never reassigned in this class, which lets them
     * serve as lock objects.
     */
    private AiotMgr() {

        mDeviceList = new ArrayList<>();
        mJhlDeviceList = new ArrayList<>();
        mJhkDeviceList = new ArrayList<>();

    }


    /**
     * Delegates to the jhl manager, so getInstance must have been given a non-null context first.
     */
    public boolean refreshBoxInfo() {
        return mgrJhl.refreshBoxInfo();
    }

    /**
     * Takes mJhlDeviceList and mJhkDeviceList before mDeviceList, keeping mDeviceList the
     * innermost lock as everywhere else in this class.
     */
    public void clearCache() {
        // Each cache is cleared under the lock that guards its changes.
        synchronized (mJhlDeviceList) {
            synchronized (mJhkDeviceList) {
                synchronized (mDeviceList) {
                    mDeviceList.clear();
                    mJhkDeviceList.clear();
                    mJhlDeviceList.clear();
                }
            }
        }
        // The platform list has its own lock, taken only after the device locks are released.
        synchronized (mPlatformlist) {
            mPlatformlist.clear();
        }
    }

    /**
     * Runs once, from getInstance; both managers are built from the stored application context.
     */
    private void init() {
        mgrJhk = SmartHomeMgrJhk.getInstance(mContextRef.get());
        mgrJhl = SmartHomeMgrJhl.getInstance(mContextRef.get());
    }

    /**
     * Also primes mJhkSupportJhlDevTypes when AIOT_2_2_AVAL is set; a failed load is only logged,
     * and the jhl device task tries again while the field is null.
     */
    public boolean getSoundBoxInfo() {
        if (SmartBoxApplication.AIOT_2_2_AVAL) {
            mJhkSupportJhlDevTypes = mgrJhk.getJhlDeviceTypeList();
            if (mJhkSupportJhlDevTypes == null) {
                Logger.e(TAG, " get jhk support jhl devices error!");
            }
        }

        // The QQ music login info is synchronised only when jhl reports a sound box; the result is
        // returned either way.
        boolean result = mgrJhl.hasSoundBox();
        if (result) {
            QQAccountManager manager = QQAccountManager.getInstance(mContextRef.get());
            manager.syndQQMusicLoginInfo();
        }
        return result;
    }


    /**
     * 仅仅更新缓存，用于不需要网络请求再执行刷新
     */
    public void updateCacheDeviceInfo(AiotDevice aiotDevice) {
        // A null device leaves the cache as it is.
        if (aiotDevice == null) {
            return;
        }

        synchronized (mDeviceList) {
            // With an empty cache the device is added as is; otherwise only the realObj of the
            // first entry with the same non-null id is replaced, and a device with no match is not
            // added.
            if (mDeviceList == null || mDeviceList.size() == 0) {
                mDeviceList.add(aiotDevice);
            } else {
                for (AiotDevice oriDevice : mDeviceList) {
                    if (aiotDevice.getDeviceId() != null && aiotDevice.getDeviceId().equals(oriDevice.getDeviceId())) {
                        oriDevice.setRealObj(aiotDevice.getRealObj());
                        break;
                    }
                }
            }
        }

    }

    /**
     * 检测前台要修改或者新建的设备名字是否已经存在
     */
    public boolean isNameExist(String newName) {
        // Compares newName with each cached nickname by exact equals, so newName must not be null
        // once the cache has entries; an empty cache always answers false.
        synchronized (mDeviceList) {
            if (mDeviceList == null || mDeviceList.size() == 0) {
                return false;
            }
            boolean isNameExist = false;
            for (AiotDevice oriDevice : mDeviceList) {
                if (newName.equals(oriDevice.getDeviceNickName())) {
                    isNameExist = true;
                    break;
                }
            }
            return isNameExist;
        }
    }

    /**
     * 获取jhl 和 jhk云端缓存云端当前aiot设备列表 会根据是否排序设备
     */
    public List<AiotDevice> getCachedDeviceList(String room, boolean needSort) {
        // Returns a new list on every call, but it holds the same device objects as the cache, so
        // changes made to an entry show in the cache too.
        synchronized (mDeviceList) {
            List<AiotDevice> finalList = new ArrayList<>();

            if (mDeviceList != null) {
                //接下来比较房间名！！
                if ("全部设备".equals(room)) {
                    // The room value 全部设备 skips room filtering and returns a copy of every cached
                    // device, sorted by nickname pinyin when needSort is set.
                    List<AiotDevice> roomFilteredList = new ArrayList<>();
                    roomFilteredList.addAll(mDeviceList);
                    if (needSort) {
                        Collections.sort(roomFilteredList, mAiotListComparator);
                        return roomFilteredList;
                    } else {
                        return roomFilteredList;
                    }
                }

                // Any other room keeps only devices whose room equals it exactly; a device with a
                // null room never matches.
                for (AiotDevice aiotDevice : mDeviceList) {
                    if (aiotDevice.getDeviceRoom() != null && aiotDevice.getDeviceRoom().equals(room)) {
                        finalList.add(aiotDevice);
                    }
                }
            }
            if (needSort) {
                Collections.sort(finalList, mAiotListComparator);
            }

            return finalList;
        }
    }


    /**
     * Static monitor held only while the two tasks are handed to the pool; it orders submissions
     * from concurrent calls but does not stop tasks from different calls overlapping.
     */
    private static final byte[] LOCKER = new byte[0];

    /**
     * Starts one jhl task and one jhk task. Each calls back on its own, so callback may get
     * onSuccess twice, or onFailure and onSuccess. It receives a copy of mDeviceList, made under
     * its lock. An unchanged list gets no callback.
     */
    public void getDeviceList(final AiotCallback<List<AiotDevice>> callback) {

        synchronized (LOCKER) {

            // jhl task: loads the bound devices of the current home, filters them, checks for
            // change, then replaces the JHL entries of mDeviceList.
            ThreadPoolFactory.getPool().execute(new Runnable() {

                public void run() {
                    List<Device> jhlDeviceList;

                    // The supported-types list is loaded here only if getSoundBoxInfo has not
                    // loaded it already; it stays null when loading fails again.
                    if (SmartBoxApplication.AIOT_2_2_AVAL) {
                        if (mJhkSupportJhlDevTypes == null) {
                            mJhkSupportJhlDevTypes = mgrJhk.getJhlDeviceTypeList();
                        }
                        if (mJhkSupportJhlDevTypes == null) {
                            Logger.e(TAG, " get jhk support jhl devices error!");
                        }
                    }

                    Home currentHome = mgrJhl.getCurrentHome();
                    // With no current home the task ends without calling back at all.
                    if (currentHome != null) {
                        jhlDeviceList = mgrJhl.getBindedDeviceList(currentHome);
                        Logger.i(TAG, " jhl device list :" + jhlDeviceList);
                        Logger.d(TAG, " ori jhl device list :" + mJhlDeviceList);

                        // The jhl filtering, change check and cache update all run under this
                        // lock, and mDeviceList is locked inside it.
                        synchronized (mJhlDeviceList) {
                            //<editor-fold desc="处理jhk设备在jhl云上但jhk又支持的这种情况我们过滤掉">
                            //这里jhl需要过滤的时候，不仅仅需要比较devtypecode 还需要比较 devsubtype

                            if (mJhkSupportJhlDevTypes != null && jhlDeviceList != null && jhlDeviceList.size() > 0) {
                                Iterator<Device> iterator = jhlDeviceList.iterator();
                                while (iterator.hasNext()) {
                                    Device jhl = iterator.next();
                                    for (Supportjhldevtype devtype : mJhkSupportJhlDevTypes) {
                                        // A jhl device is a candidate when its type code equals an
                                        // entry's devCat. For example, type code X with subtype S
                                        // is removed only by an entry with devCat X and devType S,
                                        // while type code X with a null subtype is removed by any
                                        // entry with devCat X.
                                        if (devtype.devCat.equals(jhl.getDeviceTypeCode())) {
                                            if (jhl.getDeviceSubTypeCode() == null || (jhl.getDeviceSubTypeCode() != null && jhl.getDeviceSubTypeCode().equals(devtype.devType))) {
                                                Logger.i(TAG, " jhk support it,remove from list >>>>" + jhl.getDeviceTypeCode() + " name: " + jhl.getDeviceName());
                                                iterator.remove();
                                                // Entries are tried until one matches and the
                                                // device is removed.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            //</editor-fold>

                            //<editor-fold desc="当jhl没有音箱时，过滤掉它绑定的红外小橘插">

                            boolean hasAiotSoundBox = mgrJhl.soundboxExist();
                            // This filter runs only when soundboxExist() is false; then every
                            // device whose type code is in getDevCodeXiaoJuAddOnlyList() is
                            // dropped before the change check.
                            if (!hasAiotSoundBox) {
                                Logger.i(TAG, " jhl has no soundbox, start filterd infraed device >>>>");
                                if (jhlDeviceList != null && jhlDeviceList.size() > 0) {
                                    Iterator<Device> iterator = jhlDeviceList.iterator();
                                    while (iterator.hasNext()) {
                                        Device jhl = iterator.next();
                                        if (DeviceCodeDataList.getDevCodeXiaoJuAddOnlyList().contains(jhl.getDeviceTypeCode())) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            //</editor-fold>

                            if (jhlDeviceList != null && jhlDeviceList.size() > 0 && mJhlDeviceList.size() == jhlDeviceList.size()) {
                                // Change check, for equal non-empty sizes only. Each new device removes
                                // every old entry with the same wifiId, and an empty old list
                                // means no change. For example, old [A,B] and new [B,A] count as
                                // unchanged, while old [A,B] and new [A,C] leave B, so they count
                                // as changed. Only wifiId is compared, so a rename alone is not
                                // seen as a change.
                                for (Device e : jhlDeviceList) {
                                    // Matching entries are removed from the stored list itself, so
                                    // after this loop it no longer holds the previous state and
                                    // must be refilled in both branches below.
                                    Iterator<Device> iterator = mJhlDeviceList.iterator();
                                    while (iterator.hasNext()) {
                                        Device dev = iterator.next();
                                        if (dev.getWifiId() != null && dev.getWifiId().equals(e.getWifiId())) {
                                            iterator.remove();
                                        }

                                    }
                                }
                                if (mJhlDeviceList != null && mJhlDeviceList.size() == 0) {
                                    Logger.d(TAG, " jhl device list no change");
                                    // Unchanged: the emptied stored list is refilled with the new
                                    // devices so the next call compares against them, and the task
                                    // ends without a callback.
                                    mJhlDeviceList.addAll(jhlDeviceList);
                                    return;
                                } else {
                                    // Changed: the partly emptied stored list is replaced by the
                                    // new devices.
                                    mJhlDeviceList.clear();
                                    mJhlDeviceList.addAll(jhlDeviceList);
                                }
                            } else {
                                // Reached when sizes differ, the new list is empty, or it is null;
                                // stored size 3 and new size 2, for example, always count as a
                                // change.
                                if (jhlDeviceList == null) {
                                    Logger.e(TAG, " error connect to host ");
                                    if (callback != null) {
                                        // A null list means the jhl request failed: with a
                                        // callback set it gets onFailure(-1) and the task ends,
                                        // leaving both caches untouched.
                                        callback.onFailure(-1);
                                        return;
                                    }
                                } else {
                                    // An empty or differently sized list becomes the new base; an
                                    // empty one then leads to the branch that drops all JHL
                                    // entries.
                                    mJhlDeviceList.clear();
                                    mJhlDeviceList.addAll(jhlDeviceList);
                                }
                            }


                            if (mJhlDeviceList != null && mJhlDeviceList.size() > 0) {
                                // The AiotDevice wrappers are built from the stored list before
                                // mDeviceList is locked.
                                List<AiotDevice> tempJhlAiotList = new ArrayList<>();
                                for (Device device : mJhlDeviceList) {
                                    tempJhlAiotList.add(new AiotDevice(device));
                                }
                                synchronized (mDeviceList) {
                                    // Only entries marked FROM.JHL are swapped, so devices the jhk
                                    // task added stay; new entries go to the end, so whichever
                                    // task updated last has its devices at the tail.
                                    Iterator<AiotDevice> iterator = mDeviceList.iterator();
                                    while (iterator.hasNext()) {
                                        AiotDevice next = iterator.next();
                                        if (next.where == AiotDevice.FROM.JHL) {
                                            iterator.remove();
                                        }
                                    }
                                    mDeviceList.addAll(tempJhlAiotList);

                                    if (callback != null) {
                                        // onSuccess runs on this pool thread while mJhlDeviceList
                                        // and mDeviceList are still locked, so a slow callback
                                        // holds up the jhk task and every cache reader.
                                        callback.onSuccess(new ArrayList<>(mDeviceList));
                                    }
                                }
                            } else {
                                // No jhl devices remain after filtering: the stored list stays
                                // empty and all JHL entries leave the cache.
                                mJhlDeviceList.clear();

                                synchronized (mDeviceList) {
                                    Iterator<AiotDevice> iterator = mDeviceList.iterator();
                                    while (iterator.hasNext()) {
                                        AiotDevice next = iterator.next();
                                        if (next.where == AiotDevice.FROM.JHL) {
                                            iterator.remove();

                                        }
                                    }

                                    // The callback still gets onSuccess, with only the jhk devices
                                    // left in the cache.
                                    if (callback != null) callback.onSuccess(new ArrayList<>(mDeviceList));
                                }
                            }

                        }

                    }
                }

            });

            // jhk task: runs in parallel with the jhl task and touches only the JHK entries of
            // mDeviceList.
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    List<Devices> devicesList = mgrJhk.getDeviceList();
                    Logger.d(TAG, " jhk device list :" + devicesList);
                    Logger.d(TAG, " ori jhk device list :" + mJhkDeviceList);

                    // Devices with virtualDeviceFlag "1" are dropped first, so they neither count
                    // in the size check nor reach the cache.
                    if (devicesList != null && devicesList.size() > 0) {
                        Iterator<Devices> jhkIterator = devicesList.iterator();
                        while (jhkIterator.hasNext()) {
                            Devices jhkw = jhkIterator.next();
                            if ("1".equals(jhkw.virtualDeviceFlag)) {
                                jhkIterator.remove();
                            }
                        }
                    }

                    synchronized (mJhkDeviceList) {
                        // Here a stored entry is removed only if its id, name, room and states are
                        // all non-null and equal to a new device's. For example, the same ids with
                        // one device moved to another room leave that old entry, so the list
                        // counts as changed.
                        if (devicesList != null && devicesList.size() > 0 && mJhkDeviceList.size() == devicesList.size()) {

                            for (Devices e : devicesList) {
                                Iterator<Devices> iterator = mJhkDeviceList.iterator();
                                while (iterator.hasNext()) {
                                    Devices dev = iterator.next();
                                    if (dev.id != null && dev.id.equals(e.id) && dev.name != null && dev.room != null && dev.name.equals(e.name) && dev.room.equals(e.room) && dev.states != null && dev.states.equals(e.states)) {
                                        iterator.remove();
                                    }

                                }
                            }
                            if (mJhkDeviceList != null && mJhkDeviceList.size() == 0) {
                                Logger.d(TAG, " jhk device list no change");
                                // Unchanged: the stored list is refilled with the new devices and
                                // the task ends without a callback.
                                mJhkDeviceList.addAll(devicesList);
                                return;
                            } else {
                                Logger.d(TAG, " jhk device list has changed");
                                mJhkDeviceList.clear();
                                mJhkDeviceList.addAll(devicesList);
                            }
                        } else {
                            // A null list means the jhk request failed; with a callback set,
                            // onFailure(-1) ends the task.
                            if (devicesList == null) {
                                Logger.e(TAG, " error connect to jhk aiot host ");
                                if (callback != null) {
                                    callback.onFailure(-1);
                                    return;
                                }
                            } else {
                                // Sizes differ or the list is empty: it is always taken as a
                                // change and stored as the new base.
                                mJhkDeviceList.clear();
                                mJhkDeviceList.addAll(devicesList);
                            }
                        }

                        if (mJhkDeviceList != null && mJhkDeviceList.size() > 0) {
                            List<AiotDevice> tempJhkAiotList = new ArrayList<>();

                            for (Devices dev : mJhkDeviceList) {

                                // Entries of type connector.device.type.Audio stay in
                                // mJhkDeviceList for the next comparison but are never added to
                                // mDeviceList; if every entry has this type, the cache ends with
                                // no JHK devices and onSuccess still follows.
                                if ("connector.device.type.Audio".equals(dev.type)) {
                                    Logger.i(TAG, " device is soundbox, ignore it in list !!!");
                                    continue;
                                }
                                tempJhkAiotList.add(new AiotDevice(dev));
                            }

                            synchronized (mDeviceList) {
                                // Only FROM.JHK entries are replaced, leaving the jhl task's
                                // entries in place.
                                Iterator<AiotDevice> iterator = mDeviceList.iterator();
                                while (iterator.hasNext()) {
                                    AiotDevice next = iterator.next();
                                    if (next.where == AiotDevice.FROM.JHK) {
                                        iterator.remove();
                                    }
                                }
                                mDeviceList.addAll(tempJhkAiotList);

                                if (callback != null) {
                                    callback.onSuccess(new ArrayList<>(mDeviceList));
                                }
                            }

                        } else {
                            mJhkDeviceList.clear();

                            synchronized (mDeviceList) {
                                Iterator<AiotDevice> iterator = mDeviceList.iterator();
                                while (iterator.hasNext()) {
                                    AiotDevice next = iterator.next();
                                    if (next.where == AiotDevice.FROM.JHK) {
                                        iterator.remove();
                                    }
                                }

                                // An empty jhk list clears the JHK entries and reports the
                                // remaining jhl devices.
                                if (callback != null) callback.onSuccess(new ArrayList<>(mDeviceList));
                            }


                        }
                    }
                }
            });
        }
    }

    /**
     * 不会缓存平台列表数据结构
     */
    public void getPlatfromList(final AiotCallback<List<AiotPlatform>> callback) {
        // The previous platforms are dropped before either request starts, so both sources append
        // into an empty list.
        synchronized (mPlatformlist) {
            mPlatformlist.clear();
        }

        // jhl platform request; its handler adds platforms, then reports a sorted copy of
        // everything collected so far, which may or may not include the jhk platforms yet.
        IOTContentUtilJhl.getInstance(mContextRef.get()).getThirdPlatformList(new IOTDataCallBack<List<DataPlatformTypeItem>>() {

            @Override
            public void didReceivedData(IOTContentUtilJhl.IOT_ACTION_NAME action, List<DataPlatformTypeItem> back) {
                Logger.d(TAG, " get platform jhl return >>> " + System.currentTimeMillis());

                synchronized (mPlatformlist) {
                    Logger.d(TAG, " get platform jhl start insert data >>> " + System.currentTimeMillis());

                    if (back != null) {
                        for (DataPlatformTypeItem item : back) {
                            AiotPlatform platform = new AiotPlatform(item);
                            // A platform equal to one already added, as judged by
                            // AiotPlatform.equals, is skipped.
                            if (!mPlatformlist.contains(platform)) {
                                mPlatformlist.add(platform);
                            }
                        }
                    }

                    if (callback != null) {
                        List<AiotPlatform> mPlatformSortedList = new ArrayList<>();
                        mPlatformSortedList.addAll(mPlatformlist);
                        // Only the copy is sorted; mPlatformlist keeps insertion order.
                        Collections.sort(mPlatformSortedList, mPlatformListComparator);
                        Logger.d(TAG, "before sort: " + mPlatformlist);
                        Logger.d(TAG, "after sort: " + mPlatformSortedList);
                        callback.onSuccess(mPlatformSortedList);
                    }
                }
            }

            @Override
            public void didReceivedErr(IOTContentUtilJhl.IOT_ACTION_NAME action) {
                // A jhl error yields onFailure(-1), while the jhk task may still deliver
                // onSuccess, so callers can see both.
                Logger.d(TAG, " get platform jhl err >>> " + System.currentTimeMillis());

                if (callback != null) {
                    callback.onFailure(-1);
                }
            }

        });

        // jhk platform request on a pool thread, racing the jhl request; when both succeed,
        // whichever adds second reports the platforms of both sources.
        ThreadPoolFactory.getPool().execute(new Runnable() {

            @Override
            public void run() {
                List<Partner> backList = SmartHomeMgrJhk.getInstance(mContextRef.get()).getThirdPlatformList();
                Logger.d(TAG, " get platform jhk return >>> " + System.currentTimeMillis());

                synchronized (mPlatformlist) {
                    Logger.d(TAG, " get platform jhk start insert data >>> " + System.currentTimeMillis());

                    // A null jhk list adds nothing, yet onSuccess is still called with whatever
                    // the jhl side has added.
                    if (backList != null) {
                        for (Partner partner : backList) {
                            AiotPlatform platform = new AiotPlatform(partner);
                            if (!mPlatformlist.contains(platform)) {
                                mPlatformlist.add(platform);
                            }
                        }
                    }
                    if (callback != null) {
                        List<AiotPlatform> mPlatformSortedList = new ArrayList<>();
                        mPlatformSortedList.addAll(mPlatformlist);
                        Collections.sort(mPlatformSortedList, mPlatformListComparator);
                        Logger.d(TAG, "before sort: " + mPlatformlist);
                        Logger.d(TAG, "after sort: " + mPlatformSortedList);
                        callback.onSuccess(mPlatformSortedList);
                    }
                }
            }
        });
    }

    /**
     * 获取单例，首次传入非空context时初始化
     */
    public static synchronized AiotMgr getInstance(@Nullable Context ctx) {
        // Only the first call with a non-null context stores its application context and runs
        // init; later contexts are ignored, and calls with null just return the instance.
        if (ctx != null) {
            if (SingletonHolder.instance.mContextRef == null) {
                SingletonHolder.instance.mContextRef = new WeakReference<>(ctx.getApplicationContext());
                SingletonHolder.instance.init();
            }
        }
        return SingletonHolder.instance;
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static AiotMgr instance = new AiotMgr();
    }
}
