/*
 * Maps numeric code strings to Chinese display labels for data kinds and for arrival or departure
 * direction.
 */
package com.obletec.dream.ble.utils;

public class ProjectTool {

    /**
     * 数据类型转文字
     */
    public static String getDataTypeText(String data) {
        String text = "";
        // Non-numeric or null input throws NumberFormatException; numbers other than 0 to 2 give
        // an empty string.
        int type = Integer.parseInt(data);
        switch (type) {
            case 0:
                text = "旅客量";
                break;
            case 1:
                text = "航班量";
                break;
            case 2:
                text = "客座率";
                break;
        }
        return text;
    }

    /**
     * 进出港类型转文字
     */
    public static String getFlightTextByType(String data) {
        if ("0".equals(data)) {
            return "进港";
        } else if ("1".equals(data)) {
            return "出港";
        } else {
            return "进出港";
        }
    }
}
