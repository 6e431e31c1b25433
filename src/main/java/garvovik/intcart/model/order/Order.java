/*
 * Represents a placed order, both as parsed from JSON by Gson and as an ORMLite table row, with
 * display helpers added on top. Prices are kept as raw floats and turned into text only in the
 * label methods, through SWUtil.priceFormat. The status string drives the isCurrentOrder,
 * isCanceled and isPendingPayment checks. Shipping and billing addresses are stored as foreign
 * OrderAddress rows, while the item collection comes only from JSON or setItems and is not a
 * database column.
 */
package garvovik.intcart.model.order;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import garvovik.intcart.model.account.OrderAddress;
import garvovik.intcart.util.SWUtil;

@DatabaseTable
public class Order {
    /**
     * orderNr is the table's primary key, so one order number maps to at most one stored row; JSON
     * supplies it as order_nr.
     */
    @DatabaseField(id = true)
    @SerializedName("order_nr")
    private int orderNr;
    @DatabaseField
    private String status;
    @DatabaseField
    private String supermarket;
    /**
     * Package-private, unlike the other fields; it is read from the JSON key isSupplierActive and
     * exposed through isActive.
     */
    @SerializedName("isSupplierActive")
    @DatabaseField
    boolean active;
    @DatabaseField
    private float pfand;
    @DatabaseField
    private String supplierId;
    @DatabaseField
    private int userId;
    @SerializedName("shipping_amount")
    @DatabaseField
    private float shippingAmount;
    @SerializedName("coupon_code")
    @DatabaseField
    private String couponCode;
    @SerializedName("coupon_money_value")
    @DatabaseField
    private float couponMoney;
    @SerializedName("customer_first_name")
    @DatabaseField
    private String customerName;
    @SerializedName("customer_last_name")
    @DatabaseField
    private String customerLastname;
    @SerializedName("grand_total")
    @DatabaseField
    private float grandTotal;
    @DatabaseField
    private float subtotal;
    @SerializedName("tax_amount")
    @DatabaseField
    private float taxAmount;
    @SerializedName("created_at")
    @DatabaseField
    private Date created;
    @SerializedName("delivery_datetime")
    @DatabaseField
    private Date deliveryTime;
    @SerializedName("delivery_instructions")
    @DatabaseField
    private String deliveryInstructions;
    @SerializedName("payment_method")
    @DatabaseField
    private String paymentMethod;
    /**
     * foreignAutoCreate lets ORMLite insert the address row when the order is created.
     * foreignAutoRefresh loads the full address whenever the order is read, not just its id.
     */
    @SerializedName("address_shipping")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private OrderAddress addressShipping;
    @SerializedName("address_billing")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private OrderAddress addressBilling;
    @SerializedName("item_collection")
    private Collection<OrderItem> items;

    public String getGrandTotalLabel() {
        return SWUtil.priceFormat(grandTotal);
    }

    public String getsubtotalLabel() {
        return SWUtil.priceFormat(subtotal);
    }

    public String getDeliveryPriceLabel() {
        return SWUtil.priceFormat(shippingAmount);
    }

    public String getPfandLabel() {
        return SWUtil.priceFormat(pfand);
    }

    /**
     * The leading "- " marks the coupon as a deduction; a couponMoney of 5 shows as "- " followed
     * by priceFormat(5).
     */
    public String getCouponMoneyLabel() {
        return "- " + SWUtil.priceFormat(couponMoney);
    }

    /**
     * Both exported and exportable count as current; any other status, such as canceled, does not.
     * status must be non-null, since equals is called on it.
     */
    public boolean isCurrentOrder() {
        return status.equals("exported") || status.equals("exportable");
    }

    public boolean isCanceled() {
        return status.equals("canceled");
    }

    public boolean isPendingPayment() {
        return status.equals("preauth_pending");
    }

    @Override
    public String toString() {
        return "Order{" +
                "orderNr=" + orderNr +
                ", status='" + status + '\'' +
                ", supermarket='" + supermarket + '\'' +
                ", pfand=" + pfand +
                ", supplierId='" + supplierId + '\'' +
                ", userId=" + userId +
                ", shippingAmount=" + shippingAmount +
                ", couponCode='" + couponCode + '\'' +
                ", couponMoney=" + couponMoney +
                ", customerName='" + customerName + '\'' +
                ", customerLastname='" + customerLastname + '\'' +
                ", grandTotal=" + grandTotal +
                ", subtotal=" + subtotal +
                ", taxAmount=" + taxAmount +
                ", created=" + created +
                ", deliveryTime=" + deliveryTime +
                ", deliveryInstructions='" + deliveryInstructions + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", addressShipping=" + addressShipping +
                ", addressBilling=" + addressBilling +
                ", items=" + items +
                '}';
    }

    public int getOrderNr() {
        return orderNr;
    }

    /**
     * Returns a fresh ArrayList on each call, so callers can change it without touching the stored
     * collection. items must be set first, because copying null throws NullPointerException.
     */
    public List<OrderItem> getItems() {
        return new ArrayList<>(items);
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public OrderAddress getAddressBilling() {
        return addressBilling;
    }

    public OrderAddress getAddressShipping() {
        return addressShipping;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public float getGrandTotal() {
        return grandTotal;
    }

    public float getCouponMoney() {
        return couponMoney;
    }

    public float getShippingAmount() {
        return shippingAmount;
    }

    public String getSupermarket() {
        return supermarket;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isActive() {
        return active;
    }
}
