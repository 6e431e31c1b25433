/*
 * Stores a recent search entry as an ORMLite row, with a use count and a timestamp. Besides the
 * text, only frequency has a getter; date can be set but is not read in this class.
 */
package garvovik.intcart.model.search;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Recent {

    /**
     * The text itself is the primary key, so the table can hold each distinct string in only one
     * row.
     */
    @DatabaseField(id = true)
    private String recent;
    @DatabaseField
    private int frequency;
    @DatabaseField
    private Date date;

    @Override
    public String toString() {
        return "Recent{" +
                "recent='" + recent + '\'' +
                ", frecuency=" + frequency +
                ", date=" + date +
                '}';
    }

    public String getRecent() {
        return recent;
    }

    public void setRecent(String recent) {
        this.recent = recent;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
