package garvovik.intcart.model.checkout;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * One delivery slot from order/delivery: the slot's day, its display label and its id. JSON keys
 * are the field names.
 */
public class DateTime implements Serializable {

    private static final long serialVersionUID = 2318094563012947709L;

    private Date date;

    private String time;

    private String timeSlotId;

    public DateTime() {
    }

    /**
     * The slot's day; callers use getDate().getTime() for the millis.
     */
    public Date getDate() {
        return date;
    }

    /**
     * The display label of the slot, e.g. "08:00 am - 09:00 am", not a time in millis.
     */
    public String getTime() {
        return time;
    }

    public String getTimeSlotId() {
        return timeSlotId;
    }

    /**
     * Slots are equal when their dates fall on the same calendar day in the default time zone,
     * whatever their time, so a list of slots deduplicates into one entry per day.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DateTime)) {
            return false;
        }
        return dayKey() == ((DateTime) o).dayKey();
    }

    @Override
    public int hashCode() {
        return dayKey();
    }

    /**
     * yyyyMMdd of the date in the default time zone, or 0 without a date.
     */
    private int dayKey() {
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public String toString() {
        return "DateTime{" +
                "date=" + date +
                ", time='" + time + '\'' +
                ", timeSlotId='" + timeSlotId + '\'' +
                '}';
    }
}
