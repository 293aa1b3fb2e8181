// Stand-in for com.hzy.tvmao.KookongSDK (Kookong IR code server client, not served). Answers from the data file
// kookong_data.json next to this class: brands per device type, remotes by brand or operator, IR codes, areas,
// operators, IPTV set-top boxes and channel line-ups. init needs a key; results arrive on the main thread.
package com.hzy.tvmao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.kookong.app.data.StbList;
import com.kookong.sdk.bean.Channel;
import com.kookong.sdk.bean.ManualMatchLineupData;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KookongSDK {
    public static final int ERR_NOT_INIT = -1;
    public static final int ERR_NOT_FOUND = -4;

    static class Remote extends IrData {
        int brandId;
        int spId;
    }

    static class Area {
        int areaId;
        String province;
        String city;
        String district;
    }

    static class Operator extends SpList.Sp {
        List<Integer> areaIds;
    }

    static class Lineup {
        String lid;
        int spId;
        List<Channel> channels;
    }

    static class Data {
        List<BrandList.Brand> brands;
        List<Remote> remotes;
        List<Area> areas;
        List<Operator> operators;
        List<Lineup> lineups;
    }

    private static Data data;
    private static boolean initialised;
    private static boolean debug;

    public static boolean init(Context context, String appKey, String deviceId) {
        if (appKey == null || appKey.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            return false;
        }
        DataStoreUtil.i().init(context.getApplicationContext());
        initialised = true;
        return true;
    }

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    static synchronized Data data() {
        if (data == null) {
            try (Reader r = new InputStreamReader(KookongSDK.class.getResourceAsStream("kookong_data.json"),
                    StandardCharsets.UTF_8)) {
                data = new Gson().fromJson(r, Data.class);
            } catch (Exception e) {
                throw new IllegalStateException("Kookong data missing", e);
            }
        }
        return data;
    }

    static Remote remote(int rid) {
        for (Remote r : data().remotes) {
            if (r.rid == rid) {
                return r;
            }
        }
        return null;
    }

    private static <T> void answer(final IRequestResult<T> cb, final T result, final int failCode,
                                   final String failMsg) {
        final boolean ok = initialised && result != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    cb.onSuccess("ok", result);
                } else if (!initialised) {
                    cb.onFail(ERR_NOT_INIT, "SDK未初始化");
                } else {
                    cb.onFail(failCode, failMsg);
                }
            }
        });
    }

    public static void getBrandListFromNet(int deviceType, IRequestResult<BrandList> cb) {
        BrandList list = new BrandList();
        list.brandList = new ArrayList<>();
        for (BrandList.Brand b : data().brands) {
            if (b.type == deviceType) {
                list.brandList.add(b);
            }
        }
        answer(cb, list, 0, null);
    }

    /** Remotes of a device type by brand (brandId > 0) or else by operator (spId). */
    public static void getAllRemoteIds(int deviceType, int brandId, int spId, int areaId, IRequestResult<RemoteList> cb) {
        RemoteList list = new RemoteList();
        for (Remote r : data().remotes) {
            if (r.type == deviceType && (brandId > 0 ? r.brandId == brandId : r.spId == spId)) {
                list.rids.add(r.rid);
            }
        }
        answer(cb, list, 0, null);
    }

    private static IrDataList irData(String rid) {
        Remote r;
        try {
            r = remote(Integer.parseInt(rid.trim()));
        } catch (NumberFormatException e) {
            r = null;
        }
        if (r == null) {
            return null;
        }
        IrData d = new IrData();
        d.rid = r.rid;
        d.type = r.type;
        d.fre = r.fre;
        d.exts = r.exts;
        d.keys = r.keys;
        return new IrDataList(Collections.singletonList(d));
    }

    public static void getIRDataById(String rid, int deviceType, IRequestResult<IrDataList> cb) {
        answer(cb, irData(rid), ERR_NOT_FOUND, "遥控器不存在");
    }

    /** The codes an air conditioner is tried with (at most count remotes). */
    public static void testIRDataById(String rid, int count, IRequestResult<IrDataList> cb) {
        answer(cb, irData(rid), ERR_NOT_FOUND, "遥控器不存在");
    }

    /** The full code set of a (state-based) air conditioner remote. */
    public static void getNoStateIRDataById(String rid, int count, IRequestResult<IrDataList> cb) {
        answer(cb, irData(rid), ERR_NOT_FOUND, "遥控器不存在");
    }

    private static boolean sameName(String a, String b) {
        return a != null && b != null && a.replaceAll("[省市区县]$", "").equals(b.replaceAll("[省市区县]$", ""));
    }

    /** The area of a district, or of the city when the district is not known. */
    public static void getAreaId(String province, String city, String district, IRequestResult<Integer> cb) {
        Integer id = null;
        for (Area a : data().areas) {
            if (sameName(a.city, city) && sameName(a.district, district)) {
                id = a.areaId;
                break;
            }
            if (id == null && sameName(a.city, city)) {
                id = a.areaId;
            }
        }
        answer(cb, id, ERR_NOT_FOUND, "地区不存在");
    }

    public static void getOperaters(int areaId, IRequestResult<SpList> cb) {
        SpList list = new SpList();
        list.spList = new ArrayList<>();
        for (Operator o : data().operators) {
            if (o.areaIds.contains(areaId)) {
                SpList.Sp sp = new SpList.Sp();
                sp.spId = o.spId;
                sp.type = o.type;
                sp.spName = o.spName;
                list.spList.add(sp);
            }
        }
        answer(cb, list, 0, null);
    }

    /** The set-top box brands of an IPTV operator with their remotes. */
    public static void getIPTV(int spId, IRequestResult<StbList> cb) {
        Map<Integer, StbList.Stb> byBrand = new LinkedHashMap<>();
        for (Remote r : data().remotes) {
            if (r.type != 1 || r.spId != spId) {
                continue;
            }
            StbList.Stb stb = byBrand.get(r.brandId);
            if (stb == null) {
                stb = new StbList.Stb();
                stb.bid = r.brandId;
                for (BrandList.Brand b : data().brands) {
                    if (b.brandId == r.brandId) {
                        stb.bname = b.cname;
                    }
                }
                byBrand.put(r.brandId, stb);
            }
            StbList.Remote remote = new StbList.Remote();
            remote.rid = r.rid;
            stb.remotes.add(remote);
        }
        StbList list = new StbList();
        list.stbList.addAll(byBrand.values());
        answer(cb, list, 0, null);
    }

    /**
     * One step of matching the operator's channel line-up: mr lists the channels the user confirmed, as
     * "num_cid," entries. The line-ups that fit them are narrowed down until one remains.
     */
    public static void manualMatchLineup(int areaId, int spId, String mr, IRequestResult<ManualMatchLineupData> cb) {
        Map<Integer, Integer> confirmed = new HashMap<>();
        if (mr != null) {
            for (String pair : mr.split(",")) {
                String[] p = pair.split("_");
                if (p.length == 2) {
                    confirmed.put(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
                }
            }
        }
        List<Lineup> fits = new ArrayList<>();
        for (Lineup l : data().lineups) {
            boolean ok = l.spId == spId;
            for (Channel c : l.channels) {
                Integer cid = confirmed.get(c.getNum());
                ok &= cid == null || cid == c.getCid();
            }
            if (ok) {
                fits.add(l);
            }
        }
        ManualMatchLineupData result;
        if (fits.isEmpty()) {
            result = new ManualMatchLineupData(null, 2, null);
        } else if (fits.size() == 1 && !confirmed.isEmpty()) {
            result = new ManualMatchLineupData(fits.get(0).lid, 0, fits.get(0).channels);
        } else {
            result = new ManualMatchLineupData(null, 1, nextQuestion(fits, confirmed));
        }
        answer(cb, result, 0, null);
    }

    /** The channels the fitting line-ups show at the first number not yet confirmed where they differ. */
    private static List<Channel> nextQuestion(List<Lineup> fits, Map<Integer, Integer> confirmed) {
        List<Channel> fallback = null;
        for (Channel c : fits.get(0).channels) {
            if (confirmed.containsKey(c.getNum())) {
                continue;
            }
            Map<Integer, Channel> shown = new LinkedHashMap<>();
            for (Lineup l : fits) {
                for (Channel other : l.channels) {
                    if (other.getNum() == c.getNum()) {
                        shown.put(other.getCid(), other);
                    }
                }
            }
            if (shown.size() > 1) {
                return new ArrayList<>(shown.values());
            }
            if (fallback == null) {
                fallback = new ArrayList<>(shown.values());
            }
        }
        return fallback == null ? new ArrayList<Channel>() : fallback;
    }
}
