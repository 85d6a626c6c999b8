/*
 * Steps of the driver's trip screen, each with a server type string, button text, a drawable and
 * an index from 0 to 8 in declaration order. Lookups by type and by index both fall back to
 * PREPARE, whose type is the empty string. OrderState maps server order states onto these values.
 */
package com.caltevan.shuttle.data.enums;

import com.caltevan.shuttle.R;

/**
 * 司机--- 派单状态
 */
public enum TripState {
    //            司机派单状态 assigned 已分配单--乘客长时间未支付  静默状态
//            accepting 未执行--司机接了订单，却没有点击去执行    接单状态 (去接乘客 ---点击到 已达到上车点)
//            dest  已达到上车点----路程中(即未上车时)  到达上车点状态 (到上车点 ---点击到 已接到乘客)
//            accepted 已接单（执行中,已上车)    完成接单状态 (接到乘客--点击到 结束行程)
//            taked  已执行 完成行程状态 (结束行程 ---点击到 行程结束)
//            completed 行程结束 订单完成状态
    PREPARE("", "去接\n乘客", R.drawable.selector_goto_start, 0),
    /**
     * Shares its text and drawable with PREPARE, so the two look alike on screen and differ only
     * in type and index.
     */
    ACCEPTING("accepting", "去接\n乘客", R.drawable.selector_goto_start, 1),
    DEST("dest", "到上\n车点", R.drawable.selector_to_start, 2),
    ACCEPTED("accepted", "接到\n乘客", R.drawable.selector_goto_end, 3),
    FINISH("finish", "结束\n行程", R.drawable.selector_to_end, 4),
    /**
     * Has no text and resource 0; CHANGE below also uses resource 0.
     */
    COMPLETED("completed", "", 0, 5),
    /**
     * 改派中
     */
    CHANGE("reseting", "改派中，约60秒内返回结果", 0, 6),
    /**
     * 改派成功
     */
    CHANGE_SUCCESS("reset_success", "改派成功", R.mipmap.change_order_success, 7),
    /**
     * 改派失败
     */
    CHANGE_FAILURE("reset_failure", "改派失败，若确实无法完成行程，请联系调度人员帮您解决。", R.mipmap.change_order_failure, 8);


    private String type;
    private String stateText;
    private int resourceId;
    private int indexId;

    TripState(String type, String stateText, int resourceId, int indexId) {
        this.type = type;
        this.stateText = stateText;
        this.resourceId = resourceId;
        this.indexId = indexId;
    }

    /**
     * Exact type match; "" finds PREPARE directly, and unknown or null input also ends at PREPARE.
     * ACCEPTED's type here is "accepted", while OrderState's ACCEPTED uses "taked".
     */
    public static TripState valuesOf(String type) {
        for (TripState tripState: values()) {
            if(tripState.getType().equals(type)){
                return tripState;
            }
        }
        return PREPARE;
    }

    /**
     * Example: 4 gives FINISH; any index outside 0 to 8 returns PREPARE.
     */
    public static TripState valuesOf(int indexId) {
        for (TripState tripState: values()) {
            if(tripState.getIndexId() == indexId){
                return tripState;
            }
        }
        return PREPARE;
    }

    /**
     * 订单状态
     */
    public String getType() {
        return type;
    }

    /**
     * 订单状态的文字
     */
    public String getStateText() {
        return stateText;
    }

    /**
     * 订单状态对应的资源图片
     */
    public int getResourceId() {
        return resourceId;
    }

    public int getIndexId() {
        return indexId;
    }
}
