/*
 * Keeps two fixed lists of device category strings that a static initializer fills once, when the
 * class is first loaded, and exposes them through two static getters. The main list mixes English
 * category names with short code strings, some of them carrying a "keyN" suffix. The second list
 * is a smaller set of codes, each of which also appears in the main list. Both getters hand out
 * the same list objects every time, so all callers share one content.
 */
package com.ms.smartsoundbox.cloud.data;

import java.util.ArrayList;
import java.util.List;

public class DeviceCodeDataList {
	

	/**
	 * Order follows the add calls below. Names and codes share this one list, so an equals-based
	 * search such as contains matches either form, exactly and case-sensitively.
	 */
	private static final List<String> devCodeList = new ArrayList<String>();
	
	// 小居appliance设备类别
    private static final List<String> devCodeListXiaoJuAddOnly=new ArrayList<>();

	/**
	 * Runs once before either getter can return, so callers never see a partly filled list.
	 */
	static
	{
		devCodeList.add("Refrigerator");	// 冰箱
		devCodeList.add("Central Air Conditioner");	// 中央空调
		devCodeList.add("Washing Machine");	// 洗衣机
		devCodeList.add("Curtain Control");	// 窗帘控制
		devCodeList.add("Power Socket");	// 电源插座
		devCodeList.add("Motion Sensor");	// 人体传感器
		devCodeList.add("Fresh Air System");	// 新风系统
		devCodeList.add("Range Hood");	// 抽油烟机
		devCodeList.add("Gas Stove");	// 燃气灶
		devCodeList.add("Contact Sensor");	// 门磁
		devCodeList.add("Emergency Button");	// 紧急按钮
		devCodeList.add("Smoke Detector");	// 烟雾报警器
		devCodeList.add("Water Leakage Sensor");	// 水浸传感器
		devCodeList.add("Door Lock");	// 门锁
		devCodeList.add("Humidity Temperature Sensor");	// 温湿度传感器
		devCodeList.add("CO2 Air Quality Sensor");	// CO2空气质量传感器
		devCodeList.add("PM25 Air Quality Sensor");	// PM25空气质量传感器
		devCodeList.add("Domestic Air Conditioner");	// 家用空调
		devCodeList.add("Gateway Device");	// 网关设备
		devCodeList.add("Scene Switch");	// 情景开关
		devCodeList.add( "Smart Bulb");	// 智能灯
		// 设备类别编码
		devCodeList.add("00e");
		devCodeList.add("00f");
		devCodeList.add("00d");
		devCodeList.add("012");
		devCodeList.add("011");
		devCodeList.add("013");
		devCodeList.add("010001");
		devCodeList.add("010002");
		devCodeList.add("010003");
		devCodeList.add("010005");
		devCodeList.add("010004");
		devCodeList.add("010006");
		devCodeList.add("010007");
		devCodeList.add("010008");
		devCodeList.add("010009");
		devCodeList.add("010010");
		devCodeList.add("010011");
		devCodeList.add("010012");
		devCodeList.add("010013");
		devCodeList.add("010014");
		devCodeList.add("010015");
		devCodeList.add("010016");
		devCodeList.add("010021");
		devCodeList.add("010022");
		devCodeList.add("010023");
		devCodeList.add("010024");
		devCodeList.add("010025" );
		devCodeList.add("010026");
		devCodeList.add("010027");
		devCodeList.add("010028");
		devCodeList.add("010030");
		// Names resume here after a run of codes, so the list has no clean name section and code
		// section; code that relies on positions must not assume one.
		devCodeList.add("Switch");	// 开关
		devCodeList.add("Curtain Motor");	// 窗帘电机
		devCodeList.add("010031");
		devCodeList.add( "Flammable Gas Detector");	// 可燃气体传感器
		devCodeList.add("Gas Detector");	// 气体检测器
		devCodeList.add("VOC Detector");	// VOC检测
		devCodeList.add("Alarm");	// 报警器
		devCodeList.add("scene");	// 场景
		devCodeList.add("014");
		// Suffixed entries sit beside their base code where one is listed, as "010009" earlier
		// with "010009key1" and "010009key2" here.
		devCodeList.add("010009key1" );
		devCodeList.add("010009key2");
		devCodeList.add("010010key1");
		devCodeList.add("010010key2" );
		devCodeList.add( "010010key3");
		devCodeList.add("010042");
		devCodeList.add("010041");
		devCodeList.add("016");
		devCodeList.add("010038");
		devCodeList.add( "010043");
		devCodeList.add("010044");
		devCodeList.add("010045");
		devCodeList.add("01e");
		devCodeList.add("010034");
		devCodeList.add("010056");
		devCodeList.add("022");
		devCodeList.add("023");
		devCodeList.add("024");
		devCodeList.add("026");
		devCodeList.add("027");
		devCodeList.add("028");
		devCodeList.add("010075");
		devCodeList.add( "010076key1");
		devCodeList.add("010076key2");
		devCodeList.add("010069");
		devCodeList.add("010059");
		devCodeList.add("010059key1");
		devCodeList.add("010059key2");
		devCodeList.add("03a");
		devCodeList.add("03b");
		devCodeList.add( "03c");
		devCodeList.add("03d");
		devCodeList.add("03e");
		devCodeList.add(  "010060");
		devCodeList.add( "010060key1");
		devCodeList.add("010060key2");
		devCodeList.add( "010060key3");
		devCodeList.add( "010060key4");
		devCodeList.add("040");
        devCodeList.add("041");
        devCodeList.add("042");
        devCodeList.add("043");
		
		
		// Every code added here is also in the main list, while "043" is in the main list only.
		devCodeListXiaoJuAddOnly.add("022");
		devCodeListXiaoJuAddOnly.add("023");
		devCodeListXiaoJuAddOnly.add("026") ;
		devCodeListXiaoJuAddOnly.add("027") ;
		devCodeListXiaoJuAddOnly.add("028") ;
		devCodeListXiaoJuAddOnly.add("03a") ;
		devCodeListXiaoJuAddOnly.add("03b") ;
		devCodeListXiaoJuAddOnly.add("03c");
		devCodeListXiaoJuAddOnly.add("03d") ;
		devCodeListXiaoJuAddOnly.add("03e");
		devCodeListXiaoJuAddOnly.add("040");
        devCodeListXiaoJuAddOnly.add("041");
        devCodeListXiaoJuAddOnly.add("042");
	}
	
	/**
	 * Returns the shared list itself, so an add or remove by one caller changes what every later
	 * caller sees.
	 */
	public static List<String> getDevCodeList()
	{
		return devCodeList;
	}

	// 获取小居可以添加的appliance设备类别
	public static List<String> getDevCodeXiaoJuAddOnlyList(){
		// Same sharing as getDevCodeList: the returned object is the static list, not a copy.
		return devCodeListXiaoJuAddOnly;
	}
}
