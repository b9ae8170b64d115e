/*
 * One configuration menu row, set only through the three-argument constructor and read through
 * getters; the no-argument constructor leaves id, title and message null.
 */
package es.melretra.dto;

/**
 * One row of the configuration menu.
 */
public class ConfigurationMenuData {

    private Integer id;
    private String title;
    private String message;

    public ConfigurationMenuData() {}

    public ConfigurationMenuData(Integer id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
