/*
 * Lists the Bluetooth connection states shown by LsBluetoothDialog, each with a message and labels
 * for the left and right buttons.
 */
package com.lorvatro.jn100.tang.dialog;

public enum LsBluetoothMsgType {
    ScanDevice("扫描设备中……"),//0扫描设备中
    ScanNotFindDevice("未搜索到设备"),//1直接取消或重新连接
    Zero("正在进行校准..."),//2零点校准中
    Connecting("饭盒连接中……"),//3设备连接中
    ConnectFail("蓝牙连接失败"),//4蓝牙连接失败
    ConnectNonBox("设备验证失败，请确认绑定的是智能饭盒"),//5连接的非饭盒
    EatingBreak("设备连接断开","结束用餐","重新连接"),
    ScanNotFindDeviceInEating("未搜索到设备","结束用餐","重新连接");//未搜索到设备

    private String msg;
    private String leftBtnText;
    private String rightBtnText;

    LsBluetoothMsgType(String msg, String leftBtnText, String rightBtnText) {
        this.msg = msg;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = rightBtnText;
    }

    /**
     * Single-text states get 取消 on the left button and 重新连接 on the right. Only EatingBreak and
     * ScanNotFindDeviceInEating set their own labels.
     */
    LsBluetoothMsgType(String msg){
        this.msg = msg;
        this.leftBtnText = "取消";
        this.rightBtnText = "重新连接";
    }

    public String getMsg() {
        return msg;
    }

    public String getLeftBtnText() {
        return leftBtnText;
    }

    public String getRightBtnText() {
        return rightBtnText;
    }
}
