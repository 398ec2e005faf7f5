/*
 * Maps the TWXCollectionStyle model onto one row of a Realm table. Each realmGet$/realmSet$
 * accessor reads or writes a single column of the row held in proxyState, using column positions
 * that TWXCollectionStyleColumnInfo resolves once by name. The static helpers cover the rest of
 * the lifecycle: initTable creates the class_TWXCollectionStyle table with a string primary key
 * "id" and a link to class_TWXProject, and validateTable checks an existing table against the same
 * 16-column layout. The JSON, copy, insert and detached-copy helpers move values between JSON,
 * unmanaged instances and rows, and send the nested project through the matching
 * TWXProjectRealmProxy helper with the same cache map. Accessors need a realm and a row set on
 * proxyState before they are used.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXProject;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed view of one TWXCollectionStyle row. Every overridden accessor goes through proxyState's
 * row, so values written here land in the Realm file and not in the inherited fields. Most helpers
 * reach the accessors through TWXCollectionStyleRealmProxyInterface casts, so the same calls also
 * work on whatever other instances implement that interface.
 */
public class TWXCollectionStyleRealmProxy extends TWXCollectionStyle
    implements RealmObjectProxy, TWXCollectionStyleRealmProxyInterface {

    /**
     * Holds the resolved column position of each of the 16 fields, so accessors index the row
     * directly and never look a column up by name on each read or write. One instance is built per
     * table by validateTable and shared by every proxy of this class in that Realm, through
     * realm.schema.getColumnInfo.
     */
    static final class TWXCollectionStyleColumnInfo extends ColumnInfo {

        /**
         * Each value is the column's position in the table that was actually opened, found by name
         * in the constructor. A file built elsewhere may order its columns differently from
         * initTable, so code must use these fields and never fixed numbers such as 0 for id.
         */
        public final long idIndex;
        public final long projectIdIndex;
        public final long projectIndex;
        public final long numberOfColumnsIndex;
        public final long allowSwipingInDetailViewIndex;
        public final long showScrollbarsIndex;
        public final long paddingTopIndex;
        public final long paddingRightIndex;
        public final long paddingBottomIndex;
        public final long paddingLeftIndex;
        public final long spacingHorizontalIndex;
        public final long spacingVerticalIndex;
        public final long scrollDirectionIndex;
        public final long backgroundColorIndex;
        public final long textColorIndex;
        public final long sessionIdIndex;

        /**
         * Resolves each column by its field name through getValidColumnIndex, passing the path and
         * class name along for that call's error handling. The same values also go into a
         * name-to-index map that is handed to setIndicesMap, so code that only knows a field name
         * can find its column.
         */
        TWXCollectionStyleColumnInfo(String path, Table table) {
            // An initial capacity of 16 matches the 16 entries put below, one for each column.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(16);

            // The position of the primary-key column. The helpers that search by key read it
            // through table.getPrimaryKey() instead, so both must name the same column, which
            // validateTable checks.
            this.idIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "id");
            indicesMap.put("id", this.idIndex);

            this.projectIdIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "projectId");
            indicesMap.put("projectId", this.projectIdIndex);

            // The position of the link column that points at rows of class_TWXProject. Only
            // realmGet$project and realmSet$project use it through the row; the insert helpers
            // write it through native link calls.
            this.projectIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "project");
            indicesMap.put("project", this.projectIndex);

            this.numberOfColumnsIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "numberOfColumns");
            indicesMap.put("numberOfColumns", this.numberOfColumnsIndex);

            this.allowSwipingInDetailViewIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "allowSwipingInDetailView");
            indicesMap.put("allowSwipingInDetailView", this.allowSwipingInDetailViewIndex);

            this.showScrollbarsIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "showScrollbars");
            indicesMap.put("showScrollbars", this.showScrollbarsIndex);

            this.paddingTopIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "paddingTop");
            indicesMap.put("paddingTop", this.paddingTopIndex);

            this.paddingRightIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "paddingRight");
            indicesMap.put("paddingRight", this.paddingRightIndex);

            this.paddingBottomIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "paddingBottom");
            indicesMap.put("paddingBottom", this.paddingBottomIndex);

            this.paddingLeftIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "paddingLeft");
            indicesMap.put("paddingLeft", this.paddingLeftIndex);

            this.spacingHorizontalIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "spacingHorizontal");
            indicesMap.put("spacingHorizontal", this.spacingHorizontalIndex);

            this.spacingVerticalIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "spacingVertical");
            indicesMap.put("spacingVertical", this.spacingVerticalIndex);

            this.scrollDirectionIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "scrollDirection");
            indicesMap.put("scrollDirection", this.scrollDirectionIndex);

            this.backgroundColorIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "backgroundColor");
            indicesMap.put("backgroundColor", this.backgroundColorIndex);

            this.textColorIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "textColor");
            indicesMap.put("textColor", this.textColorIndex);

            this.sessionIdIndex = getValidColumnIndex(path, table, "TWXCollectionStyle", "sessionId");
            indicesMap.put("sessionId", this.sessionIdIndex);

            // The map is published only after all 16 lookups above have returned. If any lookup
            // throws, the constructor ends before this call and no partial map is set.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column positions shared by every proxy of this class in one Realm. The constructor casts
     * whatever ColumnInfo it receives, so passing the info of another class fails there with
     * ClassCastException.
     */
    private final TWXCollectionStyleColumnInfo columnInfo;
    /**
     * Carries the owning Realm and the row this proxy reads from. Both are set after construction,
     * and every accessor dereferences them without a null check, so the caller must set both
     * before use.
     */
    private final ProxyState proxyState;
    /**
     * Field names in the same order in which initTable adds the columns. getFieldNames returns
     * this list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("projectId");
        fieldNames.add("project");
        fieldNames.add("numberOfColumns");
        fieldNames.add("allowSwipingInDetailView");
        fieldNames.add("showScrollbars");
        fieldNames.add("paddingTop");
        fieldNames.add("paddingRight");
        fieldNames.add("paddingBottom");
        fieldNames.add("paddingLeft");
        fieldNames.add("spacingHorizontal");
        fieldNames.add("spacingVertical");
        fieldNames.add("scrollDirection");
        fieldNames.add("backgroundColor");
        fieldNames.add("textColor");
        fieldNames.add("sessionId");
        // The list is wrapped read-only because getFieldNames hands out this single shared
        // instance.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Within this file, instances are built in createOrUpdateUsingJsonObject and copyOrUpdate,
     * which set the realm and the row right after construction. Until both are set, the accessors
     * have nothing to work on.
     */
    TWXCollectionStyleRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (TWXCollectionStyleColumnInfo) columnInfo;
        // The ProxyState is tied to both the model class and this proxy. It starts without a realm
        // or a row, which callers supply through setRealm$realm and setRow$realm.
        this.proxyState = new ProxyState<TWXCollectionStyle>(TWXCollectionStyle.class, this);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$id() {
        // Every accessor first calls checkIfValid on the owning Realm instance, which throws if
        // that instance cannot be used, so no read or write reaches the row in that case. The same
        // check opens every getter and setter below.
        proxyState.getRealm$realm().checkIfValid();
        // The id column is created non-nullable and realmSet$id rejects null, so a row written
        // through realmSet$id returns a non-null string here.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // id is the primary key field and can't be null in a RealmObject.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
        }
        // The key is written straight into the row. Any lookup by id, as in copyOrUpdate or
        // createOrUpdateUsingJsonObject, then finds the row under this new value and no longer
        // under the old one.
        proxyState.getRow$realm().setString(columnInfo.idIndex, (String) value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$projectId() {
        proxyState.getRealm$realm().checkIfValid();
        // This may return null, because projectId is a nullable column.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.projectIdIndex);
    }

    @Override
    public void realmSet$projectId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // projectId is a nullable column (initTable adds it with Table.NULLABLE), so null clears
        // the cell through setNull and is never handed to setString.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.projectIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.projectIdIndex, (String) value);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public TWXProject realmGet$project() {
        proxyState.getRealm$realm().checkIfValid();
        // An unset link holds no target row. Checking isNullLink first returns null without asking
        // getLink for a target that is not there.
        if (proxyState.getRow$realm().isNullLink(columnInfo.projectIndex)) {
            return null;
        }
        // Turns the linked row index into a TWXProject through the owning Realm, so the returned
        // object belongs to the same Realm instance as this proxy.
        return (TWXProject) proxyState.getRealm$realm().get(TWXProject.class, proxyState.getRow$realm().getLink(columnInfo.projectIndex));
    }

    @Override
    public void realmSet$project(TWXProject value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            // Only the reference held by this row is cleared; the TWXProject row it pointed at
            // stays in its own table.
            proxyState.getRow$realm().nullifyLink(columnInfo.projectIndex);
            return;
        }
        // A value that fails RealmObject.isValid has no usable row to link to, so it is refused
        // before any cast or row access.
        if (!RealmObject.isValid(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        // A link is stored as a row index inside one Realm, so a target from any other Realm
        // instance is refused, even if its schema is the same. The two instances are compared by
        // identity, not by path.
        if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        // The link stores only the target's row index within class_TWXProject. Changing the
        // target's fields later shows through this link, because no copy is kept here.
        proxyState.getRow$realm().setLink(columnInfo.projectIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$numberOfColumns() {
        proxyState.getRealm$realm().checkIfValid();
        // Integers are stored as 64-bit longs, and the cast back to int keeps only the low 32
        // bits. A stored value of 4294967297 (2^32 + 1) therefore reads as 1. Values written
        // through realmSet$numberOfColumns always fit, since they start out as int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.numberOfColumnsIndex);
    }

    @Override
    public void realmSet$numberOfColumns(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // Widening int to long loses nothing, so any int round-trips unchanged through this column
        // and the getter.
        proxyState.getRow$realm().setLong(columnInfo.numberOfColumnsIndex, (long) value);
    }

    @Override
    public boolean realmGet$allowSwipingInDetailView() {
        proxyState.getRealm$realm().checkIfValid();
        // The column is non-nullable (see initTable), so a boolean is always present, and the
        // primitive return type has no null to report.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.allowSwipingInDetailViewIndex);
    }

    @Override
    public void realmSet$allowSwipingInDetailView(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.allowSwipingInDetailViewIndex, (boolean) value);
    }

    @Override
    public boolean realmGet$showScrollbars() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.showScrollbarsIndex);
    }

    @Override
    public void realmSet$showScrollbars(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.showScrollbarsIndex, (boolean) value);
    }

    @SuppressWarnings("cast")
    @Override
    public float realmGet$paddingTop() {
        proxyState.getRealm$realm().checkIfValid();
        // Padding is stored as a single-precision FLOAT column. The JSON helpers narrow doubles to
        // float before calling the setters, so the value read back is the float nearest to the
        // input.
        return (float) proxyState.getRow$realm().getFloat(columnInfo.paddingTopIndex);
    }

    @Override
    public void realmSet$paddingTop(float value) {
        proxyState.getRealm$realm().checkIfValid();
        // The paddingTop column is non-nullable, so the primitive float always has a cell to land
        // in. The other three padding setters follow the same pattern.
        proxyState.getRow$realm().setFloat(columnInfo.paddingTopIndex, (float) value);
    }

    @SuppressWarnings("cast")
    @Override
    public float realmGet$paddingRight() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.paddingRightIndex);
    }

    @Override
    public void realmSet$paddingRight(float value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.paddingRightIndex, (float) value);
    }

    @SuppressWarnings("cast")
    @Override
    public float realmGet$paddingBottom() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.paddingBottomIndex);
    }

    @Override
    public void realmSet$paddingBottom(float value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.paddingBottomIndex, (float) value);
    }

    @SuppressWarnings("cast")
    @Override
    public float realmGet$paddingLeft() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.paddingLeftIndex);
    }

    @Override
    public void realmSet$paddingLeft(float value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.paddingLeftIndex, (float) value);
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$spacingHorizontal() {
        proxyState.getRealm$realm().checkIfValid();
        // Same 64-bit storage and int narrowing as numberOfColumns. Values written through the int
        // setter always read back unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.spacingHorizontalIndex);
    }

    @Override
    public void realmSet$spacingHorizontal(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.spacingHorizontalIndex, (long) value);
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$spacingVertical() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.spacingVerticalIndex);
    }

    @Override
    public void realmSet$spacingVertical(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.spacingVerticalIndex, (long) value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$scrollDirection() {
        proxyState.getRealm$realm().checkIfValid();
        // scrollDirection, backgroundColor, textColor and sessionId are nullable string columns,
        // so their getters can return null. toString prints the text "null" for them.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.scrollDirectionIndex);
    }

    @Override
    public void realmSet$scrollDirection(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // A null value clears the cell instead of reaching setString. realmSet$backgroundColor,
        // realmSet$textColor and realmSet$sessionId handle null the same way.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.scrollDirectionIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.scrollDirectionIndex, (String) value);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$backgroundColor() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.backgroundColorIndex);
    }

    @Override
    public void realmSet$backgroundColor(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.backgroundColorIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.backgroundColorIndex, (String) value);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$textColor() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.textColorIndex);
    }

    @Override
    public void realmSet$textColor(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.textColorIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.textColorIndex, (String) value);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$sessionId() {
        proxyState.getRealm$realm().checkIfValid();
        // sessionId carries a search index (see initTable and validateTable), so queries on this
        // column can use the index. Reading it here is a plain cell read.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sessionIdIndex);
    }

    @Override
    public void realmSet$sessionId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sessionIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sessionIdIndex, (String) value);
        }
    }

    /**
     * Creates the table when it is absent and otherwise returns the existing table untouched. The
     * column order below fixes the positions that a new file gets; an existing file is checked
     * separately by validateTable. It can also create class_TWXProject, because the link column
     * needs its target table to exist first.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_TWXCollectionStyle")) {
            Table table = transaction.getTable("class_TWXCollectionStyle");
            // The primary-key column is added non-nullable, which matches realmSet$id refusing
            // null and validateTable accepting a nullable id only while it holds no null.
            table.addColumn(RealmFieldType.STRING, "id", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "projectId", Table.NULLABLE);
            // The project link column below needs its target table to exist, so the TWXProject
            // table is set up first when it is missing.
            if (!transaction.hasTable("class_TWXProject")) {
                TWXProjectRealmProxy.initTable(transaction);
            }
            // The link column is added after projectId, so a new file gets id, projectId, project
            // in that order, the same order as FIELD_NAMES.
            table.addColumnLink(RealmFieldType.OBJECT, "project", transaction.getTable("class_TWXProject"));
            table.addColumn(RealmFieldType.INTEGER, "numberOfColumns", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.BOOLEAN, "allowSwipingInDetailView", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.BOOLEAN, "showScrollbars", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.FLOAT, "paddingTop", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.FLOAT, "paddingRight", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.FLOAT, "paddingBottom", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.FLOAT, "paddingLeft", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "spacingHorizontal", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "spacingVertical", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "scrollDirection", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "backgroundColor", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "textColor", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "sessionId", Table.NULLABLE);
            // Search indexes go on id and sessionId. validateTable requires both, so a file
            // created without either index would fail that check.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.addSearchIndex(table.getColumnIndex("sessionId"));
            // The primary key is set last, once the id column and its index exist. validateTable
            // later compares getPrimaryKey with the id column's position.
            table.setPrimaryKey("id");
            return table;
        }
        // An existing table is returned as it is, with no columns added or checked here.
        return transaction.getTable("class_TWXCollectionStyle");
    }

    /**
     * Checks an existing table against the layout that initTable builds and returns the resolved
     * column positions. Each mismatch throws RealmMigrationNeededException naming the field; a
     * nullable id column that actually holds a null row throws IllegalStateException instead.
     * Unlike initTable, this method never creates the table, and it fails if the table is missing.
     */
    public static TWXCollectionStyleColumnInfo validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_TWXCollectionStyle")) {
            Table table = transaction.getTable("class_TWXCollectionStyle");
            // The column count must be exactly 16. A table with 17 columns fails here with
            // "expected 16 but was 17" before any check by name runs.
            if (table.getColumnCount() != 16) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 16 but was " + table.getColumnCount());
            }
            // Builds a name-to-type map of the 16 columns, so each field below is checked by name
            // regardless of its position in the file.
            Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
            for (long i = 0; i < 16; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // The column info is built before the per-field checks because the nullability and
            // index checks need resolved positions. Its constructor looks every column up by name
            // as well.
            final TWXCollectionStyleColumnInfo columnInfo = new TWXCollectionStyleColumnInfo(transaction.getPath(), table);

            if (!columnTypes.containsKey("id")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("id") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
            }
            // A nullable id column is tolerated only while no row holds null in it. findFirstNull
            // returns NO_MATCH when every row has a key.
            if (table.isColumnNullable(columnInfo.idIndex)) {
                if (table.findFirstNull(columnInfo.idIndex) != Table.NO_MATCH) {
                    throw new IllegalStateException("Cannot migrate an object with null value in field 'id'. Either maintain the same type for primary key field 'id', or remove the object with null value before migration.");
                }
            }
            // The table's primary key must be exactly the id column. A key on any other column, or
            // no key at all, stops validation here.
            if (table.getPrimaryKey() != table.getColumnIndex("id")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'id' in existing Realm file. Add @PrimaryKey.");
            }
            // The id column must carry a search index, matching the addSearchIndex call in
            // initTable.
            if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
            }

            if (!columnTypes.containsKey("projectId")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'projectId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("projectId") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'projectId' in existing Realm file.");
            }
            // projectId must be nullable in the file, matching the NULLABLE flag that initTable
            // gives it, because realmSet$projectId stores null through setNull.
            if (!table.isColumnNullable(columnInfo.projectIdIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'projectId' is required. Either set @Required to field 'projectId' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("project")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'project' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            // project must be an OBJECT link. The checks that follow require the class_TWXProject
            // table to exist and the link to target a table with the same schema.
            if (columnTypes.get("project") != RealmFieldType.OBJECT) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'TWXProject' for field 'project'");
            }
            if (!transaction.hasTable("class_TWXProject")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_TWXProject' for field 'project'");
            }
            Table table_2 = transaction.getTable("class_TWXProject");
            // Only the schemas are compared, through hasSameSchema. The link target and
            // class_TWXProject may be different Table objects as long as their column layouts
            // agree.
            if (!table.getLinkTarget(columnInfo.projectIndex).hasSameSchema(table_2)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'project': '" + table.getLinkTarget(columnInfo.projectIndex).getName() + "' expected - was '" + table_2.getName() + "'");
            }

            if (!columnTypes.containsKey("numberOfColumns")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'numberOfColumns' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("numberOfColumns") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'numberOfColumns' in existing Realm file.");
            }
            // A primitive int field cannot carry null, so a nullable numberOfColumns column counts
            // as a mismatch. The boolean, float and spacing columns below are checked the same
            // way.
            if (table.isColumnNullable(columnInfo.numberOfColumnsIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'numberOfColumns' does support null values in the existing Realm file. Use corresponding boxed type for field 'numberOfColumns' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("allowSwipingInDetailView")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'allowSwipingInDetailView' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("allowSwipingInDetailView") != RealmFieldType.BOOLEAN) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'allowSwipingInDetailView' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.allowSwipingInDetailViewIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'allowSwipingInDetailView' does support null values in the existing Realm file. Use corresponding boxed type for field 'allowSwipingInDetailView' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("showScrollbars")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'showScrollbars' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("showScrollbars") != RealmFieldType.BOOLEAN) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'showScrollbars' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.showScrollbarsIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'showScrollbars' does support null values in the existing Realm file. Use corresponding boxed type for field 'showScrollbars' or migrate using RealmObjectSchema.setNullable().");
            }

            // The four padding columns must be non-nullable FLOAT columns, matching the primitive
            // float accessors and the FLOAT type that initTable uses.
            if (!columnTypes.containsKey("paddingTop")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'paddingTop' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("paddingTop") != RealmFieldType.FLOAT) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'paddingTop' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.paddingTopIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'paddingTop' does support null values in the existing Realm file. Use corresponding boxed type for field 'paddingTop' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("paddingRight")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'paddingRight' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("paddingRight") != RealmFieldType.FLOAT) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'paddingRight' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.paddingRightIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'paddingRight' does support null values in the existing Realm file. Use corresponding boxed type for field 'paddingRight' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("paddingBottom")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'paddingBottom' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("paddingBottom") != RealmFieldType.FLOAT) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'paddingBottom' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.paddingBottomIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'paddingBottom' does support null values in the existing Realm file. Use corresponding boxed type for field 'paddingBottom' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("paddingLeft")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'paddingLeft' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("paddingLeft") != RealmFieldType.FLOAT) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'paddingLeft' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.paddingLeftIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'paddingLeft' does support null values in the existing Realm file. Use corresponding boxed type for field 'paddingLeft' or migrate using RealmObjectSchema.setNullable().");
            }

            // Both spacing columns must be non-nullable INTEGER columns, like numberOfColumns.
            if (!columnTypes.containsKey("spacingHorizontal")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'spacingHorizontal' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("spacingHorizontal") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'spacingHorizontal' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.spacingHorizontalIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'spacingHorizontal' does support null values in the existing Realm file. Use corresponding boxed type for field 'spacingHorizontal' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("spacingVertical")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'spacingVertical' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("spacingVertical") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'spacingVertical' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.spacingVerticalIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'spacingVertical' does support null values in the existing Realm file. Use corresponding boxed type for field 'spacingVertical' or migrate using RealmObjectSchema.setNullable().");
            }

            // scrollDirection, backgroundColor, textColor and sessionId must each be a nullable
            // STRING column, since their setters store null through setNull.
            if (!columnTypes.containsKey("scrollDirection")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'scrollDirection' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("scrollDirection") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'scrollDirection' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.scrollDirectionIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'scrollDirection' is required. Either set @Required to field 'scrollDirection' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("backgroundColor")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'backgroundColor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("backgroundColor") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'backgroundColor' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.backgroundColorIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'backgroundColor' is required. Either set @Required to field 'backgroundColor' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("textColor")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'textColor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("textColor") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'textColor' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.textColorIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'textColor' is required. Either set @Required to field 'textColor' or migrate using RealmObjectSchema.setNullable().");
            }

            if (!columnTypes.containsKey("sessionId")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sessionId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("sessionId") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sessionId' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.sessionIdIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sessionId' is required. Either set @Required to field 'sessionId' or migrate using RealmObjectSchema.setNullable().");
            }
            // sessionId must also carry a search index, the second of the two indexes that
            // initTable adds.
            if (!table.hasSearchIndex(table.getColumnIndex("sessionId"))) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'sessionId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
            }

            // Reaching this point means all 16 fields matched. The returned positions are what the
            // proxies of this Realm use for every row access.
            return columnInfo;
        } else {
            // A missing table fails immediately; nothing is created.
            throw new RealmMigrationNeededException(transaction.getPath(), "The 'TWXCollectionStyle' class is missing from the schema for this Realm.");
        }
    }

    /**
     * The class_ prefix is part of the stored table name. The same literal appears in initTable
     * and validateTable, so all three must change together.
     */
    public static String getTableName() {
        return "class_TWXCollectionStyle";
    }

    /**
     * Returns the single shared read-only list in column order, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static TWXCollectionStyle createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        TWXCollectionStyle obj = null;
        // With update set, a present, non-null id is looked up in the primary-key column.
        // org.json's isNull is true for a missing key as well as for an explicit null, so either
        // case leaves rowIndex at NO_MATCH and a new object is created.
        if (update) {
            Table table = realm.getTable(TWXCollectionStyle.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("id")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The found row is wrapped in a fresh proxy, and its realm and row are set on the
                // next two lines, before any accessor runs.
                obj = new TWXCollectionStyleRealmProxy(realm.schema.getColumnInfo(TWXCollectionStyle.class));
                ((RealmObjectProxy) obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // With an id key, the new object is created with that key as its primary-key value, and an
        // explicit null id passes null to createObject. Without an id key, the keyless
        // createObject is used.
        if (obj == null) {
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = realm.createObject(TWXCollectionStyle.class, null);
                } else {
                    obj = realm.createObject(TWXCollectionStyle.class, json.getString("id"));
                }
            } else {
                obj = realm.createObject(TWXCollectionStyle.class);
            }
        }
        // The id from json is written again, even when the row was just found or created with the
        // same value. An explicit null id that reaches this point goes to realmSet$id, which
        // throws IllegalArgumentException.
        if (json.has("id")) {
            if (json.isNull("id")) {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$id(null);
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$id((String) json.getString("id"));
            }
        }
        if (json.has("projectId")) {
            if (json.isNull("projectId")) {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$projectId(null);
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$projectId((String) json.getString("projectId"));
            }
        }
        // A nested project object goes through TWXProjectRealmProxy with the same update flag, and
        // the managed object it returns is linked. An explicit null clears the link instead.
        if (json.has("project")) {
            if (json.isNull("project")) {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$project(null);
            } else {
                TWXProject projectObj = TWXProjectRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("project"), update);
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$project(projectObj);
            }
        }
        // An explicit JSON null for a primitive field throws IllegalArgumentException. The throw
        // comes after the earlier fields have already been written to the row. getInt truncates
        // decimals, so 3.7 stores 3, and it also accepts numeric strings such as "3".
        if (json.has("numberOfColumns")) {
            if (json.isNull("numberOfColumns")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'numberOfColumns' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$numberOfColumns((int) json.getInt("numberOfColumns"));
            }
        }
        // getBoolean also accepts the strings "true" and "false" as well as JSON booleans. A null
        // throws, like the other primitive fields.
        if (json.has("allowSwipingInDetailView")) {
            if (json.isNull("allowSwipingInDetailView")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'allowSwipingInDetailView' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$allowSwipingInDetailView((boolean) json.getBoolean("allowSwipingInDetailView"));
            }
        }
        if (json.has("showScrollbars")) {
            if (json.isNull("showScrollbars")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'showScrollbars' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$showScrollbars((boolean) json.getBoolean("showScrollbars"));
            }
        }
        // Padding values are read as double and narrowed to float, so 0.1 is stored as the nearest
        // float, about 0.100000001. The same narrowing applies to the other three padding keys.
        if (json.has("paddingTop")) {
            if (json.isNull("paddingTop")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'paddingTop' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$paddingTop((float) json.getDouble("paddingTop"));
            }
        }
        if (json.has("paddingRight")) {
            if (json.isNull("paddingRight")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'paddingRight' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$paddingRight((float) json.getDouble("paddingRight"));
            }
        }
        if (json.has("paddingBottom")) {
            if (json.isNull("paddingBottom")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'paddingBottom' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$paddingBottom((float) json.getDouble("paddingBottom"));
            }
        }
        if (json.has("paddingLeft")) {
            if (json.isNull("paddingLeft")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'paddingLeft' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$paddingLeft((float) json.getDouble("paddingLeft"));
            }
        }
        // Spacing values follow the numberOfColumns rules: null throws, and decimals are truncated
        // toward zero by getInt.
        if (json.has("spacingHorizontal")) {
            if (json.isNull("spacingHorizontal")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'spacingHorizontal' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$spacingHorizontal((int) json.getInt("spacingHorizontal"));
            }
        }
        if (json.has("spacingVertical")) {
            if (json.isNull("spacingVertical")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'spacingVertical' to null.");
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$spacingVertical((int) json.getInt("spacingVertical"));
            }
        }
        // String fields accept an explicit JSON null and store it as null. getString turns a
        // number such as 5 into the string "5".
        if (json.has("scrollDirection")) {
            if (json.isNull("scrollDirection")) {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$scrollDirection(null);
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$scrollDirection((String) json.getString("scrollDirection"));
            }
        }
        if (json.has("backgroundColor")) {
            if (json.isNull("backgroundColor")) {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$backgroundColor(null);
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$backgroundColor((String) json.getString("backgroundColor"));
            }
        }
        if (json.has("textColor")) {
            if (json.isNull("textColor")) {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$textColor(null);
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$textColor((String) json.getString("textColor"));
            }
        }
        // The sessionId value is written like the other strings, and its indexed column makes
        // later lookups by it searchable.
        if (json.has("sessionId")) {
            if (json.isNull("sessionId")) {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$sessionId(null);
            } else {
                ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$sessionId((String) json.getString("sessionId"));
            }
        }
        // Returns the managed object, whether it was found by id or newly created.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new object. It always creates a row with the
     * keyless createObject and has no update-by-id path, so the id is set only afterwards through
     * realmSet$id. Keys may come in any order, and unknown keys are skipped.
     */
    public static TWXCollectionStyle createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created before any key is read. If the stream fails or a value is rejected,
        // the row created here has already been added within the transaction.
        TWXCollectionStyle obj = realm.createObject(TWXCollectionStyle.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // A JSON null must still be consumed with skipValue. Otherwise the next nextName
                // call would meet the null token instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$id(null);
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$id((String) reader.nextString());
                }
            } else if (name.equals("projectId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$projectId(null);
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$projectId((String) reader.nextString());
                }
            } else if (name.equals("project")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$project(null);
                } else {
                    // The reader, positioned at the nested object, is handed to
                    // TWXProjectRealmProxy. Once that call has consumed the whole project object,
                    // the loop here continues with the next key.
                    TWXProject projectObj = TWXProjectRealmProxy.createUsingJsonStream(realm, reader);
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$project(projectObj);
                }
            } else if (name.equals("numberOfColumns")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null token is consumed first and then rejected, so the exception ends
                    // the read with the stream just past that value.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'numberOfColumns' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$numberOfColumns((int) reader.nextInt());
                }
            } else if (name.equals("allowSwipingInDetailView")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'allowSwipingInDetailView' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$allowSwipingInDetailView((boolean) reader.nextBoolean());
                }
            } else if (name.equals("showScrollbars")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'showScrollbars' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$showScrollbars((boolean) reader.nextBoolean());
                }
            } else if (name.equals("paddingTop")) {
                // nextDouble accepts numbers and numeric strings. The result is narrowed to float
                // as in the JSON-object path, so 0.1 becomes about 0.100000001.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'paddingTop' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$paddingTop((float) reader.nextDouble());
                }
            } else if (name.equals("paddingRight")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'paddingRight' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$paddingRight((float) reader.nextDouble());
                }
            } else if (name.equals("paddingBottom")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'paddingBottom' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$paddingBottom((float) reader.nextDouble());
                }
            } else if (name.equals("paddingLeft")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'paddingLeft' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$paddingLeft((float) reader.nextDouble());
                }
            } else if (name.equals("spacingHorizontal")) {
                // nextInt throws NumberFormatException for a value like 2.5 that is not an exact
                // int, unlike the truncating getInt of the JSON-object path.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'spacingHorizontal' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$spacingHorizontal((int) reader.nextInt());
                }
            } else if (name.equals("spacingVertical")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'spacingVertical' to null.");
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$spacingVertical((int) reader.nextInt());
                }
            } else if (name.equals("scrollDirection")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$scrollDirection(null);
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$scrollDirection((String) reader.nextString());
                }
            } else if (name.equals("backgroundColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$backgroundColor(null);
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$backgroundColor((String) reader.nextString());
                }
            } else if (name.equals("textColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$textColor(null);
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$textColor((String) reader.nextString());
                }
            } else if (name.equals("sessionId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$sessionId(null);
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) obj).realmSet$sessionId((String) reader.nextString());
                }
            } else {
                // An unknown key is skipped together with its whole value, including nested
                // objects or arrays, so the loop stays aligned on names.
                reader.skipValue();
            }
        }
        // Consumes the closing brace. The reader is then positioned after this object, which is
        // what a caller reading a nested object expects.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed TWXCollectionStyle for object in realm. An object already in the same
     * Realm file is returned as it is, and an object seen earlier in this operation comes back
     * from cache. Otherwise the row with the same id is updated when update is true, or a new row
     * is copied in.
     */
    public static TWXCollectionStyle copyOrUpdate(Realm realm, TWXCollectionStyle object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Managed objects of a Realm instance on another thread are refused, comparing the
        // threadId fields of the two instances. This check runs before the same-path shortcut.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // The same file path means the object already lives in this Realm, so no copy is made and
        // no field is written.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        TWXCollectionStyle realmObject = null;
        // The cache maps each source object to its managed counterpart, so an object reachable
        // twice in one graph is written once and later references reuse it.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TWXCollectionStyle) cachedRealmObject;
        } else {
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(TWXCollectionStyle.class);
                long pkColumnIndex = table.getPrimaryKey();
                // Looks for an existing row whose primary key equals the source's id.
                long rowIndex = table.findFirstString(pkColumnIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$id());
                if (rowIndex != Table.NO_MATCH) {
                    realmObject = new TWXCollectionStyleRealmProxy(realm.schema.getColumnInfo(TWXCollectionStyle.class));
                    ((RealmObjectProxy) realmObject).realmGet$proxyState().setRealm$realm(realm);
                    ((RealmObjectProxy) realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                    // The proxy is cached before update runs, so a path that leads back to this
                    // source object through the project link resolves to this row instead of being
                    // copied again.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    // No row has that id, so the method falls back to copying in a new row, still
                    // passing the caller's update flag on to nested objects.
                    canUpdate = false;
                }
            }
            if (canUpdate) {
                // update overwrites the found row in place and returns the same proxy that was
                // cached above.
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a new row keyed by newObject's id and copies every field across. It recurses into
     * project through TWXProjectRealmProxy.copyOrUpdate with the same update flag. The result is
     * cached under newObject.
     */
    public static TWXCollectionStyle copy(Realm realm, TWXCollectionStyle newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TWXCollectionStyle) cachedRealmObject;
        } else {
            // createObject receives the id, so the primary key is set when the row is made. The
            // realmSet$id call that follows writes the same value again.
            TWXCollectionStyle realmObject = realm.createObject(TWXCollectionStyle.class, ((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$id());
            // Caching right after creation, before the project link is followed, means any later
            // lookup of newObject in this operation gets this row, including a lookup reached
            // through the project.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$id(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$id());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$projectId(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$projectId());
            TWXProject projectObj = ((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$project();
            if (projectObj != null) {
                // A project already handled in this operation is linked straight from cache,
                // without another copyOrUpdate call.
                TWXProject cacheproject = (TWXProject) cache.get(projectObj);
                if (cacheproject != null) {
                    ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$project(cacheproject);
                } else {
                    ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$project(TWXProjectRealmProxy.copyOrUpdate(realm, projectObj, update, cache));
                }
            } else {
                ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$project(null);
            }
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$numberOfColumns(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$numberOfColumns());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$allowSwipingInDetailView(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$allowSwipingInDetailView());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$showScrollbars(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$showScrollbars());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$paddingTop(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$paddingTop());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$paddingRight(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$paddingRight());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$paddingBottom(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$paddingBottom());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$paddingLeft(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$paddingLeft());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$spacingHorizontal(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$spacingHorizontal());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$spacingVertical(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$spacingVertical());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$scrollDirection(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$scrollDirection());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$backgroundColor(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$backgroundColor());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$textColor(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$textColor());
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$sessionId(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$sessionId());
            // Returns the new managed object, with every field copied across from newObject.
            return realmObject;
        }
    }

    /**
     * Writes object into a new row through native Table calls and returns the row index, without
     * creating a proxy for this object. An existing row with the same non-null id ends the call in
     * throwDuplicatePrimaryKeyException. A null nullable string is simply not written, so the new
     * row keeps its starting value for that column.
     */
    public static long insert(Realm realm, TWXCollectionStyle object, Map<RealmModel, Long> cache) {
        // An object already in this Realm file is not written again; its existing row index is
        // returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(TWXCollectionStyle.class);
        // The native table pointer is fetched once and reused by every static native call below.
        long tableNativePtr = table.getNativeTablePointer();
        TWXCollectionStyleColumnInfo columnInfo = (TWXCollectionStyleColumnInfo) realm.schema.getColumnInfo(TWXCollectionStyle.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        String primaryKeyValue = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$id();
        // A null id skips the lookup, so a new row is always added in that case and its key cell
        // is not written.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // Adds exactly one empty row, and its index is used for every column write below.
            rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1L);
            if (primaryKeyValue != null) {
                Table.nativeSetString(tableNativePtr, pkColumnIndex, rowIndex, primaryKeyValue);
            }
        } else {
            // The id is already taken, so insert refuses to touch the existing row; insertOrUpdate
            // is the variant that overwrites.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The row index is cached before the project is followed, so references back to this
        // object in the same operation reuse this row.
        cache.put(object, rowIndex);
        String realmGet$projectId = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$projectId();
        if (realmGet$projectId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.projectIdIndex, rowIndex, realmGet$projectId);
        }
        TWXProject projectObj = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$project();
        if (projectObj != null) {
            // Here the cache holds row indexes rather than proxies. A project not yet seen is
            // inserted first, and its new row index is what gets linked.
            Long cacheproject = cache.get(projectObj);
            if (cacheproject == null) {
                cacheproject = TWXProjectRealmProxy.insert(realm, projectObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.projectIndex, rowIndex, cacheproject);
        }
        // Primitive columns are always written, so an object's default values, such as 0 or false,
        // end up in the row as they are.
        Table.nativeSetLong(tableNativePtr, columnInfo.numberOfColumnsIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$numberOfColumns());
        Table.nativeSetBoolean(tableNativePtr, columnInfo.allowSwipingInDetailViewIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$allowSwipingInDetailView());
        Table.nativeSetBoolean(tableNativePtr, columnInfo.showScrollbarsIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$showScrollbars());
        Table.nativeSetFloat(tableNativePtr, columnInfo.paddingTopIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingTop());
        Table.nativeSetFloat(tableNativePtr, columnInfo.paddingRightIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingRight());
        Table.nativeSetFloat(tableNativePtr, columnInfo.paddingBottomIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingBottom());
        Table.nativeSetFloat(tableNativePtr, columnInfo.paddingLeftIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingLeft());
        Table.nativeSetLong(tableNativePtr, columnInfo.spacingHorizontalIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$spacingHorizontal());
        Table.nativeSetLong(tableNativePtr, columnInfo.spacingVerticalIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$spacingVertical());
        // A null nullable string is left unwritten. Because the row was just added, the column
        // keeps whatever value a new row starts with.
        String realmGet$scrollDirection = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$scrollDirection();
        if (realmGet$scrollDirection != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.scrollDirectionIndex, rowIndex, realmGet$scrollDirection);
        }
        String realmGet$backgroundColor = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$backgroundColor();
        if (realmGet$backgroundColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.backgroundColorIndex, rowIndex, realmGet$backgroundColor);
        }
        String realmGet$textColor = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$textColor();
        if (realmGet$textColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.textColorIndex, rowIndex, realmGet$textColor);
        }
        String realmGet$sessionId = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$sessionId();
        if (realmGet$sessionId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sessionIdIndex, rowIndex, realmGet$sessionId);
        }
        // The returned index is the same value that was stored in cache for this object.
        return rowIndex;
    }

    /**
     * Applies the single insert's row writing to each element of objects. The table, column info
     * and primary-key column are fetched once before the loop. Objects already in cache are
     * skipped entirely, so a repeated reference in the iterator is written only once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(TWXCollectionStyle.class);
        long tableNativePtr = table.getNativeTablePointer();
        TWXCollectionStyleColumnInfo columnInfo = (TWXCollectionStyleColumnInfo) realm.schema.getColumnInfo(TWXCollectionStyle.class);
        long pkColumnIndex = table.getPrimaryKey();
        TWXCollectionStyle object = null;
        while (objects.hasNext()) {
            object = (TWXCollectionStyle) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // An object already in this Realm records only its row index, so later links
                    // to it resolve without anything being written.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                String primaryKeyValue = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1L);
                    if (primaryKeyValue != null) {
                        Table.nativeSetString(tableNativePtr, pkColumnIndex, rowIndex, primaryKeyValue);
                    }
                } else {
                    // A duplicate key throws and ends the whole batch. Rows written for earlier
                    // elements have already been added within the transaction.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$projectId = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$projectId();
                if (realmGet$projectId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.projectIdIndex, rowIndex, realmGet$projectId);
                }
                TWXProject projectObj = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$project();
                if (projectObj != null) {
                    Long cacheproject = cache.get(projectObj);
                    if (cacheproject == null) {
                        cacheproject = TWXProjectRealmProxy.insert(realm, projectObj, cache);
                    }
                    // The link is written through the Table object, with the same column, row and
                    // target-index arguments as the native nativeSetLink used elsewhere.
                    table.setLink(columnInfo.projectIndex, rowIndex, cacheproject);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.numberOfColumnsIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$numberOfColumns());
                Table.nativeSetBoolean(tableNativePtr, columnInfo.allowSwipingInDetailViewIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$allowSwipingInDetailView());
                Table.nativeSetBoolean(tableNativePtr, columnInfo.showScrollbarsIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$showScrollbars());
                Table.nativeSetFloat(tableNativePtr, columnInfo.paddingTopIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingTop());
                Table.nativeSetFloat(tableNativePtr, columnInfo.paddingRightIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingRight());
                Table.nativeSetFloat(tableNativePtr, columnInfo.paddingBottomIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingBottom());
                Table.nativeSetFloat(tableNativePtr, columnInfo.paddingLeftIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingLeft());
                Table.nativeSetLong(tableNativePtr, columnInfo.spacingHorizontalIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$spacingHorizontal());
                Table.nativeSetLong(tableNativePtr, columnInfo.spacingVerticalIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$spacingVertical());
                String realmGet$scrollDirection = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$scrollDirection();
                if (realmGet$scrollDirection != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.scrollDirectionIndex, rowIndex, realmGet$scrollDirection);
                }
                String realmGet$backgroundColor = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$backgroundColor();
                if (realmGet$backgroundColor != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.backgroundColorIndex, rowIndex, realmGet$backgroundColor);
                }
                String realmGet$textColor = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$textColor();
                if (realmGet$textColor != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.textColorIndex, rowIndex, realmGet$textColor);
                }
                String realmGet$sessionId = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$sessionId();
                if (realmGet$sessionId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sessionIdIndex, rowIndex, realmGet$sessionId);
                }
            }
        }
    }

    /**
     * Like insert, except that a row with the same id is reused and overwritten instead of raising
     * an exception. Every nullable column and the link are written explicitly, with null clearing
     * the stored value, so all 15 non-key columns end up holding this object's values.
     */
    public static long insertOrUpdate(Realm realm, TWXCollectionStyle object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(TWXCollectionStyle.class);
        long tableNativePtr = table.getNativeTablePointer();
        TWXCollectionStyleColumnInfo columnInfo = (TWXCollectionStyleColumnInfo) realm.schema.getColumnInfo(TWXCollectionStyle.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        String primaryKeyValue = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // When a row is found, its index is used as it is and the key cell is left alone, since it
        // already holds the same id.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1L);
            if (primaryKeyValue != null) {
                Table.nativeSetString(tableNativePtr, pkColumnIndex, rowIndex, primaryKeyValue);
            }
        }
        cache.put(object, rowIndex);
        String realmGet$projectId = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$projectId();
        if (realmGet$projectId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.projectIdIndex, rowIndex, realmGet$projectId);
        } else {
            // Clearing with setNull matters here because the row may be an existing one that still
            // holds an old value.
            Table.nativeSetNull(tableNativePtr, columnInfo.projectIdIndex, rowIndex);
        }
        TWXProject projectObj = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$project();
        if (projectObj != null) {
            Long cacheproject = cache.get(projectObj);
            if (cacheproject == null) {
                // The nested project goes through TWXProjectRealmProxy.insertOrUpdate, matching
                // this method's mode rather than the plain insert.
                cacheproject = TWXProjectRealmProxy.insertOrUpdate(realm, projectObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.projectIndex, rowIndex, cacheproject);
        } else {
            // A null project removes any link the existing row held. The TWXProject row it pointed
            // at stays in its own table.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.projectIndex, rowIndex);
        }
        // Primitives are overwritten unconditionally, exactly as in insert.
        Table.nativeSetLong(tableNativePtr, columnInfo.numberOfColumnsIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$numberOfColumns());
        Table.nativeSetBoolean(tableNativePtr, columnInfo.allowSwipingInDetailViewIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$allowSwipingInDetailView());
        Table.nativeSetBoolean(tableNativePtr, columnInfo.showScrollbarsIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$showScrollbars());
        Table.nativeSetFloat(tableNativePtr, columnInfo.paddingTopIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingTop());
        Table.nativeSetFloat(tableNativePtr, columnInfo.paddingRightIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingRight());
        Table.nativeSetFloat(tableNativePtr, columnInfo.paddingBottomIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingBottom());
        Table.nativeSetFloat(tableNativePtr, columnInfo.paddingLeftIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingLeft());
        Table.nativeSetLong(tableNativePtr, columnInfo.spacingHorizontalIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$spacingHorizontal());
        Table.nativeSetLong(tableNativePtr, columnInfo.spacingVerticalIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$spacingVertical());
        String realmGet$scrollDirection = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$scrollDirection();
        if (realmGet$scrollDirection != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.scrollDirectionIndex, rowIndex, realmGet$scrollDirection);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.scrollDirectionIndex, rowIndex);
        }
        String realmGet$backgroundColor = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$backgroundColor();
        if (realmGet$backgroundColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.backgroundColorIndex, rowIndex, realmGet$backgroundColor);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.backgroundColorIndex, rowIndex);
        }
        String realmGet$textColor = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$textColor();
        if (realmGet$textColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.textColorIndex, rowIndex, realmGet$textColor);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.textColorIndex, rowIndex);
        }
        String realmGet$sessionId = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$sessionId();
        if (realmGet$sessionId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sessionIdIndex, rowIndex, realmGet$sessionId);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sessionIdIndex, rowIndex);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: the same overwrite rules apply to each element of objects.
     * Elements already in cache, or already living in this Realm, are recorded or skipped without
     * writing.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(TWXCollectionStyle.class);
        long tableNativePtr = table.getNativeTablePointer();
        TWXCollectionStyleColumnInfo columnInfo = (TWXCollectionStyleColumnInfo) realm.schema.getColumnInfo(TWXCollectionStyle.class);
        long pkColumnIndex = table.getPrimaryKey();
        TWXCollectionStyle object = null;
        while (objects.hasNext()) {
            object = (TWXCollectionStyle) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                String primaryKeyValue = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1L);
                    if (primaryKeyValue != null) {
                        Table.nativeSetString(tableNativePtr, pkColumnIndex, rowIndex, primaryKeyValue);
                    }
                }
                // The row index is cached before the link and field writes, so a repeated
                // reference later in the iterator hits the containsKey check and is skipped.
                cache.put(object, rowIndex);
                String realmGet$projectId = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$projectId();
                if (realmGet$projectId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.projectIdIndex, rowIndex, realmGet$projectId);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.projectIdIndex, rowIndex);
                }
                TWXProject projectObj = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$project();
                if (projectObj != null) {
                    Long cacheproject = cache.get(projectObj);
                    if (cacheproject == null) {
                        cacheproject = TWXProjectRealmProxy.insertOrUpdate(realm, projectObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.projectIndex, rowIndex, cacheproject);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.projectIndex, rowIndex);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.numberOfColumnsIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$numberOfColumns());
                Table.nativeSetBoolean(tableNativePtr, columnInfo.allowSwipingInDetailViewIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$allowSwipingInDetailView());
                Table.nativeSetBoolean(tableNativePtr, columnInfo.showScrollbarsIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$showScrollbars());
                Table.nativeSetFloat(tableNativePtr, columnInfo.paddingTopIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingTop());
                Table.nativeSetFloat(tableNativePtr, columnInfo.paddingRightIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingRight());
                Table.nativeSetFloat(tableNativePtr, columnInfo.paddingBottomIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingBottom());
                Table.nativeSetFloat(tableNativePtr, columnInfo.paddingLeftIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$paddingLeft());
                Table.nativeSetLong(tableNativePtr, columnInfo.spacingHorizontalIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$spacingHorizontal());
                Table.nativeSetLong(tableNativePtr, columnInfo.spacingVerticalIndex, rowIndex, ((TWXCollectionStyleRealmProxyInterface) object).realmGet$spacingVertical());
                String realmGet$scrollDirection = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$scrollDirection();
                if (realmGet$scrollDirection != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.scrollDirectionIndex, rowIndex, realmGet$scrollDirection);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.scrollDirectionIndex, rowIndex);
                }
                String realmGet$backgroundColor = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$backgroundColor();
                if (realmGet$backgroundColor != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.backgroundColorIndex, rowIndex, realmGet$backgroundColor);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.backgroundColorIndex, rowIndex);
                }
                String realmGet$textColor = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$textColor();
                if (realmGet$textColor != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.textColorIndex, rowIndex, realmGet$textColor);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.textColorIndex, rowIndex);
                }
                String realmGet$sessionId = ((TWXCollectionStyleRealmProxyInterface) object).realmGet$sessionId();
                if (realmGet$sessionId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sessionIdIndex, rowIndex, realmGet$sessionId);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sessionIdIndex, rowIndex);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, following the project link down to maxDepth
     * levels; deeper links come back null. The cache records the shallowest depth at which each
     * source object was copied, so an object shared within the graph maps to one copy.
     */
    public static TWXCollectionStyle createDetachedCopy(TWXCollectionStyle realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        TWXCollectionStyle unmanagedObject;
        // Example: with maxDepth 0, the top object is copied at depth 0 and its project is
        // requested at depth 1, which exceeds 0, so the copy's project is null. A null realmObject
        // also returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (TWXCollectionStyle)cachedObject.object;
            }
            // The same copy instance is refilled so that its links can now reach deeper, and
            // minDepth is lowered to match. For example, an object first met at depth 2 with
            // maxDepth 2 had its project cut off; met again at depth 1, it is refilled and its
            // project is copied at depth 2.
            unmanagedObject = (TWXCollectionStyle)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new TWXCollectionStyle();
            // The copy is cached before any field is copied, so a cycle that leads back to this
            // object returns the same unmanaged instance instead of recursing forever.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$id(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$id());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$projectId(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$projectId());

        // Deep copy of project
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$project(TWXProjectRealmProxy.createDetachedCopy(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$project(), currentDepth + 1, maxDepth, cache));

        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$numberOfColumns(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$numberOfColumns());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$allowSwipingInDetailView(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$allowSwipingInDetailView());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$showScrollbars(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$showScrollbars());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$paddingTop(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$paddingTop());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$paddingRight(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$paddingRight());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$paddingBottom(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$paddingBottom());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$paddingLeft(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$paddingLeft());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$spacingHorizontal(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$spacingHorizontal());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$spacingVertical(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$spacingVertical());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$scrollDirection(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$scrollDirection());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$backgroundColor(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$backgroundColor());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$textColor(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$textColor());
        ((TWXCollectionStyleRealmProxyInterface) unmanagedObject).realmSet$sessionId(((TWXCollectionStyleRealmProxyInterface) realmObject).realmGet$sessionId());
        // Returns a copy that has no realm or row. Changing it does not touch the Realm until it
        // is copied back in, for example through copyOrUpdate.
        return unmanagedObject;
    }

    /**
     * Overwrites every field except id on an existing managed object with values from newObject.
     * id is skipped because copyOrUpdate found the row by that same id. The project is copied or
     * updated with update forced to true, whatever flag the outer call had.
     */
    static TWXCollectionStyle update(Realm realm, TWXCollectionStyle realmObject, TWXCollectionStyle newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$projectId(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$projectId());
        TWXProject projectObj = ((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$project();
        if (projectObj != null) {
            TWXProject cacheproject = (TWXProject) cache.get(projectObj);
            if (cacheproject != null) {
                ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$project(cacheproject);
            } else {
                ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$project(TWXProjectRealmProxy.copyOrUpdate(realm, projectObj, true, cache));
            }
        } else {
            ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$project(null);
        }
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$numberOfColumns(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$numberOfColumns());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$allowSwipingInDetailView(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$allowSwipingInDetailView());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$showScrollbars(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$showScrollbars());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$paddingTop(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$paddingTop());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$paddingRight(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$paddingRight());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$paddingBottom(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$paddingBottom());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$paddingLeft(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$paddingLeft());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$spacingHorizontal(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$spacingHorizontal());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$spacingVertical(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$spacingVertical());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$scrollDirection(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$scrollDirection());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$backgroundColor(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$backgroundColor());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$textColor(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$textColor());
        ((TWXCollectionStyleRealmProxyInterface) realmObject).realmSet$sessionId(((TWXCollectionStyleRealmProxyInterface) newObject).realmGet$sessionId());
        // Returns the same managed object it was given, now holding newObject's values.
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object yields a fixed text without reading any column.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The format is "TWXCollectionStyle = [{id:a},{projectId:null},...]", with entries in
        // column order separated by commas.
        StringBuilder stringBuilder = new StringBuilder("TWXCollectionStyle = [");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{projectId:");
        stringBuilder.append(realmGet$projectId() != null ? realmGet$projectId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{project:");
        // The linked project shows only as the word TWXProject or null, never expanded, which
        // keeps the string short and stops it from following links further.
        stringBuilder.append(realmGet$project() != null ? "TWXProject" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{numberOfColumns:");
        stringBuilder.append(realmGet$numberOfColumns());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{allowSwipingInDetailView:");
        stringBuilder.append(realmGet$allowSwipingInDetailView());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{showScrollbars:");
        stringBuilder.append(realmGet$showScrollbars());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{paddingTop:");
        stringBuilder.append(realmGet$paddingTop());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{paddingRight:");
        stringBuilder.append(realmGet$paddingRight());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{paddingBottom:");
        stringBuilder.append(realmGet$paddingBottom());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{paddingLeft:");
        stringBuilder.append(realmGet$paddingLeft());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{spacingHorizontal:");
        stringBuilder.append(realmGet$spacingHorizontal());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{spacingVertical:");
        stringBuilder.append(realmGet$spacingVertical());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scrollDirection:");
        stringBuilder.append(realmGet$scrollDirection() != null ? realmGet$scrollDirection() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{backgroundColor:");
        stringBuilder.append(realmGet$backgroundColor() != null ? realmGet$backgroundColor() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{textColor:");
        stringBuilder.append(realmGet$textColor() != null ? realmGet$textColor() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sessionId:");
        stringBuilder.append(realmGet$sessionId() != null ? realmGet$sessionId() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        // Gives helpers such as copyOrUpdate and the insert methods access to this proxy's realm
        // and row, so they can compare ownership and read the row index.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash combines the Realm path, the table name and the row index, the same three
        // values that equals compares, so two proxies for one row hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its upper half into its lower half.
        // Index 5 contributes 5, and index 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an unmanaged TWXCollectionStyle never equals a proxy, even when
        // every field value matches.
        if (o == null || getClass() != o.getClass()) return false;

        TWXCollectionStyleRealmProxy aTWXCollectionStyle = (TWXCollectionStyleRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aTWXCollectionStyle.proxyState.getRealm$realm().getPath();
        // The paths are compared null-safely: two null paths count as equal, and null against a
        // non-null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTWXCollectionStyle.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equality rests on row identity alone; field values are never compared.
        if (proxyState.getRow$realm().getIndex() != aTWXCollectionStyle.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
