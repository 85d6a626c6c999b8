package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.data.enums.BooleanType;
import com.caltevan.shuttle.data.enums.OrderState;
import com.caltevan.shuttle.data.enums.OrderType;
import com.caltevan.shuttle.data.enums.ShuttleType;
import com.caltevan.shuttle.data.enums.TripState;

import java.io.Serializable;
import java.util.List;

/**
 * 订单, as listed by getBookingOrderList. state is the server's code (OrderState types, or
 * reset / backed for finished orders); the order and trip states are derived from it.
 */
public class Order {

    /**
     * The order record behind the trip; orderId identifies it in every order request.
     */
    public static class OrderDto implements Serializable {
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }

    /**
     * One page of orders; pages is the page count as a string.
     */
    public static class OrderResult {
        private List<Order> orderList;
        private String pages;

        public List<Order> getOrderList() {
            return orderList;
        }

        public String getPages() {
            return pages;
        }
    }

    private OrderDto orderDto;
    private String productNum;
    private String state;
    private OrderType orderType;
    private ShuttleType productType;
    private BooleanType carpool; //是否拼车
    private String time; //用车时间, may hold html
    private String orderTime; //下单时间
    private String startAddr;
    private String endAddr;
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;
    private String numbers; //人数
    private String callPhone; //乘客电话
    private String driverIncome;

    public OrderDto getOrderDto() {
        return orderDto;
    }

    public String getProductNum() {
        return productNum;
    }

    public String getState() {
        return state;
    }

    /**
     * Unknown codes read as ACCEPTING, as OrderState.valuesOf does.
     */
    public OrderState getOrderState() {
        return OrderState.valuesOf(state);
    }

    public void setOrderState(OrderState orderState) {
        this.state = orderState.getType();
    }

    /**
     * The step the driver's button offers next.
     */
    public TripState getTripState() {
        return OrderState.getTripState(state);
    }

    /**
     * Same rule as OrderDetailModel.getOrderTypeResouceId.
     */
    public int getTypeIcon() {
        if (orderType == OrderType.AUTO_SHUTTLE) {
            return orderType.getResourceId();
        } else {
            return productType.getIconId();
        }
    }

    public String getCarpoolString() {
        return carpool == BooleanType.TRUE ? "拼车" : "不拼车";
    }

    public String getTime() {
        return time;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getStartAddr() {
        return startAddr;
    }

    public String getEndAddr() {
        return endAddr;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public String getNumbers() {
        return numbers;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public String getDriverIncome() {
        return driverIncome;
    }
}
