package garvovik.common.database.requestcache;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored response, found again by its request: URL with query, formatted params and headers
 * (null when there are none) and the String body. It is valid for secs seconds after date.
 */
@DatabaseTable
public class RequestCache {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private String url;
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String params;
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String headers;
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String body;
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String response;
    /**
     * Storage time in milliseconds.
     */
    @DatabaseField
    private long date;
    @DatabaseField
    private int secs;
    @DatabaseField
    private String serviceName;

    public RequestCache() {
    }

    /**
     * True while date + secs seconds lies after now.
     */
    public boolean isValid(long now) {
        return date + secs * 1000L > now;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSecs(int secs) {
        this.secs = secs;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
