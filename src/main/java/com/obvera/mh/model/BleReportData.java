package com.obvera.mh.model;

import java.util.List;

/**上报到服务器的数据实体
 */
public class BleReportData {

    /**
     * Body posted to the server; one report can carry many timed entries.
     */
    public String user_id;
    public List<Classic> classic;


    /**
     * One timed entry; an int timestamp in seconds fits only up to 2147483647.
     */
    public static class Classic {
        //时间戳  秒
        public int timestamp;
        //设备编号
        public String device_id;

        //classic 集合
        public As as;
    }

    /**
     * Raw sensor values sent without conversion.
     */
    public static class As {

        //呼吸
        public int BData;
        //心跳
        public int HData;
        //呼吸暂停开始时间
        public int GateO;
        //呼吸暂停结束时间
        public int GateM;
        //传感器位
        public int SN_PW;
        //打鼾或者呼吸暂停标示
        public int Snore;
        //打鼾计数
        public int SnoreCount;

    }
}
