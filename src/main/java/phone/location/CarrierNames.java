/*
 * Maps a carrier code to a display name for PhoneLocator.getLocationAndCarrier, which passes the
 * carrier bits of a location record still in place, without shifting them.
 */
package phone.location;

public class CarrierNames {
    private static final String[] carriers = { "移动", "联通", "电信", "阿里通信", "爱施德", "分享通信", "国美极信", "话机世界", "话机通信", "京东通信", "乐语世纪", "三五互联", "苏宁互联", "天音移动",
            "蜗牛移动", "虚拟运营商", "长江时代", "中麦通信", "巴士在线", "迪信通", "华翔联信", "朗玛信息", "鹏博士", "普泰移动", "世纪互联", "银盛", "中兴视通" };

    /**
     * The codes go up in steps of 0x200 because the caller masks with 0x7e00, which keeps bits 9
     * to 14 of the record. For example, record 0x0405 masked gives 0x400, which selects the third
     * case. Every returned name, including the fallback, begins with a space.
     */
    public static final String getCarrierName(int carrierCode) {
        switch(carrierCode) {
            case 0x0:
                return " 移动";
            case 0x200:
                return " 联通";
            case 0x400:
                return " 电信";
            case 0x600:
                return " 阿里通信";
            case 0x800:
                return " 爱施德";
            case 0xA00:
                return " 分享通信";
            case 0xC00:
                return " 国美极信";
            case 0xE00:
                return " 话机世界";
            case 0x1000:
                return " 话机通信";
            case 0x1200:
                return " 京东通信";
            case 0x1400:
                return " 乐语世纪";
            case 0x1600:
                return " 三五互联";
            case 0x1800:
                return " 苏宁互联";
            case 0x1A00:
                return " 天音移动";
            case 0x1C00:
                return " 蜗牛移动";
            case 0x1E00:
                return " 虚拟运营商";
            case 0x2000:
                return " 长江时代";
            case 0x2200:
                return " 中麦通信";
            case 0x2400:
                return " 巴士在线";
            case 0x2600:
                return " 迪信通";
            case 0x2800:
                return " 华翔联信";
            case 0x2A00:
                return " 朗玛信息";
            case 0x2C00:
                return " 鹏博士";
            case 0x2E00:
                return " 普泰移动";
            case 0x3000:
                return " 世纪互联";
            case 0x3200:
                return " 银盛";
            case 0x3400:
                return " 中兴视通";
            case 0x3600:
                return " 乐语妙more";
            case 0x3800:
                return " 远特信时空";
            case 0x3A00:
                return " 中期移动";
            // Masked values that match no case, from 0x3C00 up to 0x7E00, fall through to this
            // name, so the method never returns null.
            default:
                return " 未知运营商";
        }
    }
}
