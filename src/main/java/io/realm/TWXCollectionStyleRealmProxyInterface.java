// Realm-generated accessors of TWXCollectionStyle: the model implements them on its fields, the proxy on its row.
package io.realm;

import com.allalin.twixlreader.shared.model.TWXProject;

/**
 * Every field has a realmGet$ and realmSet$ pair with the same value type, and this is how the
 * model and its proxy reach the data.
 */
public interface TWXCollectionStyleRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);

    String realmGet$projectId();
    void realmSet$projectId(String value);

    /**
     * project holds the linked TWXProject object, while projectId holds only an id string.
     */
    TWXProject realmGet$project();
    void realmSet$project(TWXProject value);

    int realmGet$numberOfColumns();
    void realmSet$numberOfColumns(int value);

    boolean realmGet$allowSwipingInDetailView();
    void realmSet$allowSwipingInDetailView(boolean value);

    boolean realmGet$showScrollbars();
    void realmSet$showScrollbars(boolean value);

    /**
     * The four paddings are floats, while the two spacings below are ints.
     */
    float realmGet$paddingTop();
    void realmSet$paddingTop(float value);

    float realmGet$paddingRight();
    void realmSet$paddingRight(float value);

    float realmGet$paddingBottom();
    void realmSet$paddingBottom(float value);

    float realmGet$paddingLeft();
    void realmSet$paddingLeft(float value);

    int realmGet$spacingHorizontal();
    void realmSet$spacingHorizontal(int value);

    int realmGet$spacingVertical();
    void realmSet$spacingVertical(int value);

    /**
     * The scroll direction and both colours are plain Strings here; their format is set by whoever
     * writes them.
     */
    String realmGet$scrollDirection();
    void realmSet$scrollDirection(String value);

    String realmGet$backgroundColor();
    void realmSet$backgroundColor(String value);

    String realmGet$textColor();
    void realmSet$textColor(String value);

    String realmGet$sessionId();
    void realmSet$sessionId(String value);
}
