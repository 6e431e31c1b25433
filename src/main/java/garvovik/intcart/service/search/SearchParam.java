/*
 * Value holder pairing a supplier id with a search text; the search REST classes put the id into
 * the URL path and send the text as the "q" parameter.
 */
package garvovik.intcart.service.search;

public class SearchParam {

    private String supplierId;
    private String search;

    public SearchParam(String supplierId, String search) {
        this.supplierId = supplierId;
        this.search = search;
    }

    @Override
    public String toString() {
        return "SearchParam{"+
                "supplierId='"+supplierId+'\''+
                ", search='"+search+'\''+
                '}';
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSearch() {
        return search;
    }

}
