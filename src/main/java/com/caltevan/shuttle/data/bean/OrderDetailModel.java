/*
 * Holds one order's detail, which callers only read through getters; no setters or constructors
 * are defined. OrderDetailResult wraps an OrderDetailModel together with the comment state, the
 * existing comments and the label catalogue, and turns the catalogue into Mark lists keyed by
 * comment level. CommentInfo does the same split for the labels of a single comment.
 * ShuttleAddress carries the route and ActivityDto the discount activity. A few getters replace
 * missing values: driver income with "0" and the call interval with "24", and the order icon is
 * picked from either the order type or the product type.
 */
package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.enums.BooleanType;
import com.caltevan.shuttle.data.enums.OrderType;
import com.caltevan.shuttle.data.enums.ShuttleType;
import com.caltevan.shuttle.ui.widget.mark.Mark;
import com.caltevan.shuttle.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable, as do the nested ActivityDto and ShuttleAddress it holds; CommentInfo
 * and OrderDetailResult do not implement it.
 */
public class OrderDetailModel implements Serializable{

    /**
     * Discount activity applied to the order; amounts stay as strings and are not parsed here.
     */
    public class ActivityDto implements Serializable {

        private String actual_amount;

        private String desc;

        private String discount_amount;

        private String id;

        private String name;

        private String null_fee;

        public String getActualAmount() {
            return actual_amount;
        }

        public String getDesc() {
            return desc;
        }

        public String getDiscountAmount() {
            return discount_amount;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNullFee() {
            return null_fee;
        }
    }

    /**
     * One comment left on the order; as a non-static inner class, each instance belongs to an
     * enclosing OrderDetailModel.
     */
    public class CommentInfo {
        private String content;// 备注
        private String createdAt; // 评论时间
        private String labels;// 标签名称，多个以 | 分隔
        private String level; // 评论级别
        private String orderIds;
        private String server;
        private String userId;

        /**
         * Builds one black Mark per label and never returns null: empty labels give an empty list,
         * a value containing '|' is split on it, and any other value becomes a single mark.
         * Example: "clean|polite" yields two marks titled "clean" and "polite". split drops
         * trailing empty pieces, so "a|" gives one mark, while "|a" gives a mark with an empty
         * title first.
         */
        public List<Mark> getmarks() {
            List<Mark> marks = null;
            if (TextUtil.isEmptyString(labels)) {
                marks = new ArrayList<Mark>();
            } else {
                marks = new ArrayList<>();
                if (labels.contains("|")) {
                    // The pipe is escaped because split takes a regular expression, and a bare |
                    // would match the empty string.
                    String[] labelStr = labels.split("\\|");
                    for (String str : labelStr) {
                        Mark mark = new Mark();
                        mark.setTitle(str);
                        mark.setTextColor(R.color.BLACK);
                        marks.add(mark);
                    }
                } else {
                    Mark mark = new Mark();
                    mark.setTitle(labels);
                    mark.setTextColor(R.color.BLACK);
                    marks.add(mark);
                }
            }
            return marks;
        }

        public String getContent() {
            return content;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getLabels() {
            return labels;
        }

        public String getLevel() {
            return level;
        }

        public String getOrderIds() {
            return orderIds;
        }

        public String getServer() {
            return server;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Response for the order detail screen: whether the order was commented, the comments so far,
     * the order itself and the label catalogue that getMarks groups.
     */
    public class OrderDetailResult {
        private BooleanType isMsg;
        /**
         * 是否评价
         */
        private BooleanType commentState;
        private List<CommentInfo> commentInfo;
        private OrderDetailModel orderInfo;

        private LabelsResult.LabelData labelInfo;


        /**
         * 按评论级别分组的标签，级别含 | 时归入 "0"
         */
        public Map<String, List<Mark>> getMarks() {
            // Every catalogue entry gets a fresh list, so each key maps to its own marks, which
            // carry no text color, unlike those from CommentInfo.getmarks.
            Map<String, List<Mark>> map = new HashMap<>();
            // Expects labelInfo to be present; a null or empty label list inside it yields an
            // empty map.
            List<LabelsResult.Labels> labels = labelInfo.getLabelsDtos();
            if (labels != null && labels.size() > 0) {
                for (LabelsResult.Labels label : labels) {
                    List<Mark> marks = new ArrayList<>();
                    String level = label.getLevel();
                    // Entries with level "0" skip the split and store an empty list.
                    if (!"0".equals(level)) {
                        String las = label.getLabels();

                        if (las.contains("|")) {
                            String[] labelStr = las.split("\\|");
                            for (String str : labelStr) {
                                Mark mark = new Mark();
                                mark.setTitle(str);
                                marks.add(mark);
                            }
                        } else {
                            Mark mark = new Mark();
                            mark.setTitle(las);
                            marks.add(mark);
                        }
                    }
                    // The key comes from the level, not the label text. Example: level "1" with
                    // "a|b" and level "1|2" with "c" give {"1": [a, b], "0": [c]}. A later entry
                    // with the same key replaces the earlier list, so a "0" entry and a '|' level
                    // can overwrite each other.
                    if (level.contains("|")) {
                        map.put(String.valueOf(0), marks);
                    } else {
                        map.put(label.getLevel(), marks);
                    }
                }
            }
            return map;
        }

        public OrderDetailModel getOrderInfo() {
            return orderInfo;
        }

        public BooleanType getIsMsg() {
            return isMsg;
        }

        public List<CommentInfo> getCommentInfo() {
            return commentInfo;
        }

        public LabelsResult.LabelData getLabelInfo() {
            return labelInfo;
        }

        public BooleanType getCommentState() {
            return commentState;
        }
    }

    /**
     * Route of the trip: start and end addresses, places, city and county codes, on and off
     * coordinate pairs and product data, all kept as strings except productType.
     */
    public class ShuttleAddress implements Serializable {
        private String endAddr;
        private String endCityCode;
        private String endCountyCode;
        private String endPlace;
        private String miles;
        private String offLatitude;
        private String offLongitude;
        private String onLatitude;
        private String onLongitude;
        private String productNum;
        private String productState;
        private ShuttleType productType;
        private String startAddr;
        private String startCityCode;
        private String startCountyCode;
        private String startPlace;
        private String tradeType;
        private String useCarTime;
        private String userCode;

        public String getMiles() {
            return miles;
        }

        public String getTradeType() {
            return tradeType;
        }

        public String getUseCarTime() {
            return useCarTime;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getEndAddr() {
            return endAddr;
        }

        public String getEndCityCode() {
            return endCityCode;
        }

        public String getEndCountyCode() {
            return endCountyCode;
        }

        public String getOffLatitude() {
            return offLatitude;
        }

        public String getOffLongitude() {
            return offLongitude;
        }

        public String getEndPlace() {
            return endPlace;
        }

        public String getOnLatitude() {
            return onLatitude;
        }

        public String getOnLongitude() {
            return onLongitude;
        }

        public String getProductNum() {
            return productNum;
        }

        public String getProductState() {
            return productState;
        }

        public ShuttleType getProductType() {
            return productType;
        }

        public String getStartAddr() {
            return startAddr;
        }

        public String getStartCityCode() {
            return startCityCode;
        }

        public String getStartCountyCode() {
            return startCountyCode;
        }

        public String getStartPlace() {
            return startPlace;
        }
    }


    private String driverIncome;
    private ShuttleType productType;
    private String callPhoneTime; //司机自己拨打乘客电话间隔
    private String userImageUrl; //乘客头像地址
    private String state; //OrderState
    private String refundOrderDtos;
    private ActivityDto activityDto;
    private String carName; //车辆名称
    private String carNo; //车牌
    private BooleanType carpool; //是否是拼车
    private String channelCode;
    private String completedAt;//完成时间
    private String contactPerson;
    private String discount;
    private String discountId;
    private String driverName;
    private String driverPhone;
    private BooleanType isCallPhone; //是否拨打电话
    private String numbers; //人数
    private Order.OrderDto orderDto;
    private OrderType orderType; //调用方法 getOrderTypeResouceId
    private String payAmount; //支付金额
    private String phone;
    private String sellId;
    private String servicePhone;
    private ShuttleAddress shuttleAddr;//行程信息

    /**
     * When TextUtil.isEmptyString reports the value empty, "0" is returned instead of the raw
     * value.
     */
    public String getDriverIncome() {
        return TextUtil.isEmptyString(driverIncome) ? "0" : driverIncome;
    }

    public ShuttleType getProductType() {
        return productType;
    }

    /**
     * An empty interval reads as "24", the same substitution used for driver income.
     */
    public String getCallPhoneTime() {
        return TextUtil.isEmptyString(callPhoneTime) ? "24" : callPhoneTime;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getState() {
        return state;
    }

    public ActivityDto getActivityDto() {
        return activityDto;
    }

    public String getCarName() {
        return carName;
    }

    public String getCarNo() {
        return carNo;
    }

    public BooleanType getCarpool() {
        return carpool;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountId() {
        return discountId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public BooleanType getIsCallPhone() {
        return isCallPhone;
    }

    public String getNumbers() {
        return numbers;
    }

    public Order.OrderDto getOrderDto() {
        return orderDto;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * Auto shuttle orders use OrderType's own image, and any other order type, null included, uses
     * the product type's icon. Example: a TICKET_SHUTTLE order with product GIVE returns GIVE's
     * icon, while product ALL returns 0. This branch needs productType to be set.
     */
    public int getOrderTypeResouceId() {
        if(orderType == OrderType.AUTO_SHUTTLE) {
            return orderType.getResourceId();
        } else {
            return productType.getIconId();
        }
    }

    public String getPhone() {
        return phone;
    }

    public String getSellId() {
        return sellId;
    }

    public String getRefundOrderDtos() {
        return refundOrderDtos;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public ShuttleAddress getShuttleAddr() {
        return shuttleAddr;
    }

}
