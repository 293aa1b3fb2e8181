/*
 * Pairs a soundbox status id with one integer parameter and converts ids to and from integer
 * codes. The nested enum gives each constant a fixed code: -1 for invalid and 1 through 74 for the
 * rest, in declaration order. getStatusId reads that code through getValue, and valueOf(int) turns
 * a code back into a constant, falling back to invalid. toString prints the constant's name rather
 * than its code.
 */
package com.ms.smartsoundbox.cloud.data;

public class SoundboxStatus {
  /**
   * Public and mutable, so the pair can be changed after construction; getStatusId reads whatever
   * is stored at call time.
   */
  public SOUNDBOX_STATUS_ID statusId;
  /**
   * Stored and returned unchanged; no range is checked.
   */
  public int param;
  
  public SoundboxStatus(SOUNDBOX_STATUS_ID statusId, int param) {
    this.statusId = statusId;
    this.param = param;
  }
  
  /**
   * Returns the integer code, not the constant, e.g. volume_value gives 30. A null statusId makes
   * this throw NullPointerException.
   */
  public int getStatusId() {
    return statusId.getValue();
  }
  
  public int getStatusParam() {
    return param;
  }
  
  /**
   * Enum names print here, so a status of volume_value with param 5 reads " statusId:volume_value
   * param:5".
   */
  @Override
  public String toString() {
    StringBuilder strBuilder = new StringBuilder();
    strBuilder.append(" statusId:").append(statusId);
    strBuilder.append(" param:").append(param);
    
    return strBuilder.toString();
  }
  
  /**
   * Codes run without gaps from 1 to 74 after invalid. Numbered families come in fixed sizes: four
   * each for the fm, migu and juhaokan families, eight for box_uuid and box_jhkdeviceid, and two
   * for box_connecttv_ip.
   */
  public enum SOUNDBOX_STATUS_ID {
	/**
	 * Returned by valueOf(int) for any number without its own case, including 0, 75 and negatives.
	 */
	invalid(-1),
    fm_radio1(1),
    fm_radio2(2),
    fm_radio3(3),
    fm_radio4(4),
    fm_album1(5),
    fm_album2(6),
    fm_album3(7),
    fm_album4(8),
    fm_album_one1(9),
    fm_album_one2(10),
    fm_album_one3(11),
    fm_album_one4(12),
    migu_music1(13),
    migu_music2(14),
    migu_music3(15),
    migu_music4(16),
    migu_album1(17),
    migu_album2(18),
    migu_album3(19),
    migu_album4(20),
    migu_album_one1(21),
    migu_album_one2(22),
    migu_album_one3(23),
    migu_album_one4(24),
    play_status(25),
    clock_mode(26),
    tvcompanion_mode(27),
    upgrade_mode(28),
    bluetooth_mode(29),
    volume_value(30),
    box_version(31),
    battery_status(32),
    playpos_status(33),
    play_model_status(34),
    play_total_time(35),
    box_onlinestatus(36),
    box_state(37),
    box_uuid1(38),
    box_uuid2(39),
    box_uuid3(40),
    box_uuid4(41),
    box_uuid5(42),
    box_uuid6(43),
    box_uuid7(44),
    box_uuid8(45),
    box_jhkdeviceid1(46),
    box_jhkdeviceid2(47),
    box_jhkdeviceid3(48),
    box_jhkdeviceid4(49),
    box_jhkdeviceid5(50),
    box_jhkdeviceid6(51),
    box_jhkdeviceid7(52),
    box_jhkdeviceid8(53),
    box_connecttv_ip1(54),
    box_connecttv_ip2(55),
    juhaokan_music1(56),
    juhaokan_music2(57),
    juhaokan_music3(58),
    juhaokan_music4(59),
    juhaokan_album1(60),
    juhaokan_album2(61),
    juhaokan_album3(62),
    juhaokan_album4(63),
    juhaokan_album_one1(64),
    juhaokan_album_one2(65),
    juhaokan_album_one3(66),
    juhaokan_album_one4(67),
    init_ok(68),
    update_record(69),
    no_wakeup(70),
    status_type(71),
    content_provider(72),
    content_id_type(73),
    /**
     * Highest code. A constant added after it needs its own case in valueOf(int), or that number
     * maps to invalid.
     */
    status_length(74);
    
    /**
     * Set once per constant at class load and read back only through getValue.
     */
    private final int status;  
    private SOUNDBOX_STATUS_ID(int value) {
      status = value;  
    }
    
    /**
     * Sits beside the built-in valueOf(String), which looks constants up by name; this one
     * switches on the code, e.g. 30 gives volume_value and 75 gives invalid. Each constant's code
     * maps back to that constant, so valueOf(x.getValue()) returns x, with invalid covered by the
     * default.
     */
    public static SOUNDBOX_STATUS_ID valueOf(int value) {
      SOUNDBOX_STATUS_ID statusValue = SOUNDBOX_STATUS_ID.invalid;
      switch(value) {
	    case 1: statusValue = fm_radio1; break;
	    case 2: statusValue = fm_radio2; break;
        case 3: statusValue = fm_radio3; break;
        case 4: statusValue = fm_radio4; break;
        case 5: statusValue = fm_album1; break;
        case 6: statusValue = fm_album2; break;
        case 7: statusValue = fm_album3; break;
        case 8: statusValue = fm_album4; break;
        case 9: statusValue = fm_album_one1; break;
        case 10: statusValue = fm_album_one2; break;
        case 11: statusValue = fm_album_one3; break;
        case 12: statusValue = fm_album_one4; break;
        case 13: statusValue = migu_music1; break;
        case 14: statusValue = migu_music2; break;
        case 15: statusValue = migu_music3; break;
        case 16: statusValue = migu_music4; break;
        case 17: statusValue = migu_album1; break;
        case 18: statusValue = migu_album2; break;
        case 19: statusValue = migu_album3; break;
        case 20: statusValue = migu_album4; break;
        case 21: statusValue = migu_album_one1; break;
        case 22: statusValue = migu_album_one2; break;
        case 23: statusValue = migu_album_one3; break;
        case 24: statusValue = migu_album_one4; break;
        case 25: statusValue = play_status; break;
        case 26: statusValue = clock_mode; break;
        case 27: statusValue = tvcompanion_mode; break;
        case 28: statusValue = upgrade_mode; break;
        case 29: statusValue = bluetooth_mode; break;
        case 30: statusValue = volume_value; break;
        case 31: statusValue = box_version; break;
        case 32: statusValue = battery_status; break;
        case 33: statusValue = playpos_status; break;
        case 34: statusValue = play_model_status; break;
        case 35: statusValue = play_total_time; break;
        case 36: statusValue = box_onlinestatus; break;
        case 37: statusValue = box_state; break;
        case 38: statusValue = box_uuid1; break;
        case 39: statusValue = box_uuid2; break;
        case 40: statusValue = box_uuid3; break;
        case 41: statusValue = box_uuid4; break;
        case 42: statusValue = box_uuid5; break;
        case 43: statusValue = box_uuid6; break;
        case 44: statusValue = box_uuid7; break;
        case 45: statusValue = box_uuid8; break;
        case 46: statusValue = box_jhkdeviceid1; break;
        case 47: statusValue = box_jhkdeviceid2; break;
        case 48: statusValue = box_jhkdeviceid3; break;
        case 49: statusValue = box_jhkdeviceid4; break;
        case 50: statusValue = box_jhkdeviceid5; break;
        case 51: statusValue = box_jhkdeviceid6; break;
        case 52: statusValue = box_jhkdeviceid7; break;
        case 53: statusValue = box_jhkdeviceid8; break;
        case 54: statusValue = box_connecttv_ip1; break;
        case 55: statusValue = box_connecttv_ip2; break;
        case 56: statusValue = juhaokan_music1; break;
        case 57: statusValue = juhaokan_music2; break;
        case 58: statusValue = juhaokan_music3; break;
        case 59: statusValue = juhaokan_music4; break;
        case 60: statusValue = juhaokan_album1; break;
        case 61: statusValue = juhaokan_album2; break;
        case 62: statusValue = juhaokan_album3; break;
        case 63: statusValue = juhaokan_album4; break;
        case 64: statusValue = juhaokan_album_one1; break;
        case 65: statusValue = juhaokan_album_one2; break;
        case 66: statusValue = juhaokan_album_one3; break;
        case 67: statusValue = juhaokan_album_one4; break;
        case 68: statusValue = init_ok; break;
        case 69: statusValue = update_record; break;
        case 70: statusValue = no_wakeup; break;
        case 71: statusValue = status_type; break;
        case 72: statusValue = content_provider; break;
        case 73: statusValue = content_id_type; break;
        case 74: statusValue = status_length; break;
      }
      
      return statusValue;
    }
    
    /**
     * Returns the code set in the constructor, the inverse of valueOf(int).
     */
    public int getValue() {  
      return this.status;  
    }
  };
}
