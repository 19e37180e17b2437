/*
 * Plain holder that the category parser fills through setters; every field, the count included, is
 * kept as a string.
 */
package app.model;

/**
 * One theme or song category: its id, name, parent and the count of themes it holds, as the
 * category parser reads them ("Id", "Cat_Name", "themes_total_count").
 */
public class CategoryInfo {

    /**
     * The id is a string, so compare ids with equals and not ==.
     */
    private String id;
    private String name;
    private String parentId;
    /**
     * The theme count stays a string as read, so callers parse it before doing arithmetic with it.
     */
    private String totalCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
