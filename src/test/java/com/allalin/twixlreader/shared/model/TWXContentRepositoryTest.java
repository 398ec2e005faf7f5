/*
 * Exercises the repository's persistence across restarts, its handling of older and newer schema
 * versions, its queries, and transaction rollback. restart copies the store file's bytes, deletes
 * the store and writes the bytes back, then clears the cached configuration, so
 * performStartupTasks opens the store as a fresh process would. storeOfVersion writes a store
 * under another schema version and records that version in the preferences, which startup reads to
 * decide between migrating the store and deleting it. Data comes from the sync and store helpers
 * shared with the platform tasks test.
 */
package com.allalin.twixlreader.shared.model;

import com.allalin.twixlreader.TWXTestCase;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static com.allalin.twixlreader.shared.distributionplatform.TWXPlatformTasksTest.store;
import static com.allalin.twixlreader.shared.distributionplatform.TWXPlatformTasksTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The local store: kept across restarts, migrated or dropped at startup, its queries and its
 * transactions.
 */
public class TWXContentRepositoryTest extends TWXTestCase
{
    /**
     * Keeps list order, so the order assertions compare plain id lists.
     */
    private static List<String> itemIds( List<TWXContentItem> items )
    {
        List<String> ids = new ArrayList<>();
        items.forEach( item -> ids.add( item.getId() ) );
        return ids;
    }

    /** As after a restart: the store is read again from its file, then the startup tasks run. */
    private void restart() throws Exception
    {
        RealmConfiguration configuration = new RealmConfiguration.Builder( context ).build();
        Path file = Paths.get( configuration.getPath() );
        // The bytes are read before deleteRealm removes the file, then written back, so the next
        // open reads the same data from disk.
        byte[] bytes = Files.readAllBytes( file );
        Realm.deleteRealm( configuration );
        Files.write( file, bytes );
        // The repository caches its configuration in this static field. Setting it to null through
        // reflection makes performStartupTasks build it again.
        Field field = TWXContentRepository.class.getDeclaredField( "realmConfiguration" );
        field.setAccessible( true );
        field.set( null, null );
        TWXContentRepository.performStartupTasks( context );
    }

    /** Writes a store file of another schema version, as an older or newer app left it. */
    private void storeOfVersion( long version ) throws Exception
    {
        // Opens the store directly at the given schema version, bypassing the repository's own
        // configuration.
        Realm realm = Realm.getInstance( new RealmConfiguration.Builder( context ).schemaVersion( version ).build() );
        realm.beginTransaction();
        realm.createOrUpdateObjectFromJson( TWXProject.class, new JSONObject( "{id: 'p', name: 'Stored'}" ) );
        realm.createOrUpdateObjectFromJson( TWXContentItem.class, new JSONObject( "{id: 'i', projectId: 'p', title: 'Stored item'}" ) );
        realm.commitTransaction();
        realm.close();
        // The stored preference is what startup compares against the current version, 16.
        TWXPreferences.setSchemaVersion( version, context );
    }

    @Test
    public void theStoreIsReadBackAfterARestartWithItsReloadWindowsReset() throws Exception
    {
        TWXContentRepository.performStartupTasks( context );
        sync( "demo-magazine", context );
        // Set before the restart, so the test can show that startup tasks reset it to null.
        TWXContentRepository.projectById( "demo-magazine", context ).setNextFullReload( context );

        restart();
        TWXProject project = TWXContentRepository.projectById( "demo-magazine", context );
        assertEquals( "Demo Magazine", project.getName() );
        assertNull( project.getNextFullReload() );
        TWXCollection root = TWXContentRepository.rootCollectionForProjectId( "demo-magazine", context );
        assertSame( project, root.getProject() );
        assertEquals( "style-grid", root.getCollectionStyle().getId() );
        TWXContentItem link = TWXContentRepository.contentItemById( "mag-link-issue", context );
        assertSame( root, link.getCollection() );
        assertSame( TWXContentRepository.collectionById( "mag-issue", context ), link.getTargetCollection() );
        assertEquals( "tpl-article", TWXContentRepository.contentTemplateByName( "article", "demo-magazine", context ).getId() );
    }

    @Test
    public void anOlderStoreIsMigratedWithItsData() throws Exception
    {
        // 15 is below the current 16, so the store is migrated, its rows are kept, and the
        // preference is raised to 16.
        storeOfVersion( 15 );
        TWXContentRepository.performStartupTasks( context );
        assertEquals( "Stored", TWXContentRepository.projectById( "p", context ).getName() );
        assertEquals( "Stored item", TWXContentRepository.contentItemById( "i", context ).getTitle() );
        assertEquals( 16, TWXPreferences.schemaVersion( context ) );
    }

    @Test
    public void aNewerStoreIsDeletedAtStartup() throws Exception
    {
        // 17 is above 16, so the store is deleted rather than opened, and the preference is
        // written back as 16.
        storeOfVersion( 17 );
        TWXContentRepository.performStartupTasks( context );
        assertTrue( TWXContentRepository.allProjects( context ).isEmpty() );
        assertEquals( 16, TWXPreferences.schemaVersion( context ) );
    }

    @Test
    public void queriesFilterAndOrder() throws Exception
    {
        sync( "demo-magazine", context );
        sync( "demo-catalog", context );
        // Partial objects update only the fields given: sortOrder 20 moves mag-article to the end
        // of the browse list, mag-pdf leaves browse only, and mag-image leaves the table of
        // contents only.
        store( context, TWXContentItem.class, "{id: 'mag-article', sortOrder: 20}", "{id: 'mag-pdf', showInBrowse: false}",
                "{id: 'mag-image', showInToc: false}" );

        assertEquals( "mag-root", TWXContentRepository.rootCollectionForProjectId( "demo-magazine", context ).getId() );
        // The browse list includes the link items (mag-weblink and the two mag-link entries),
        // while the detail and table-of-contents lists below do not.
        assertEquals( Arrays.asList( "mag-indesign", "mag-pdf-paid", "mag-image", "mag-movie", "mag-webviewer", "mag-weblink",
                "mag-link-issue", "mag-link-subscribers", "mag-article" ),
                itemIds( TWXContentRepository.allBrowseContentItemsForCollectionId( "mag-root", context ) ) );
        assertEquals( Arrays.asList( "mag-indesign", "mag-pdf", "mag-pdf-paid", "mag-image", "mag-movie", "mag-webviewer", "mag-article" ),
                itemIds( TWXContentRepository.allDetailContentItemsForCollectionId( "mag-root", context ) ) );
        assertEquals( Arrays.asList( "mag-indesign", "mag-pdf", "mag-pdf-paid", "mag-movie", "mag-webviewer", "mag-article" ),
                itemIds( TWXContentRepository.allTocContentItemsForCollectionId( "mag-root", context ) ) );
        // Sorted by publish date: newest first.
        assertEquals( Arrays.asList( "catalog-draft", "catalog-image" ),
                itemIds( TWXContentRepository.allDetailContentItemsForCollectionId( "catalog-root", context ) ) );

        // A name is looked up within its own project only.
        assertEquals( "mag-issue", TWXContentRepository.collectionByNameOrId( "Issue 1", "demo-magazine", context ).getId() );
        // "Catalog" exists only under demo-catalog, so the lookup inside demo-magazine gives null.
        assertNull( TWXContentRepository.collectionByNameOrId( "Catalog", "demo-magazine", context ) );
        assertEquals( "mag-pdf", TWXContentRepository.contentItemByNameOrId( "pdf", "demo-magazine", context ).getId() );

        // Projects of one filter, by sort name, then name.
        store( context, TWXProject.class, "{id: 'p1', name: 'Zed', sortName: 'a', filter: 'own'}", "{id: 'p2', name: 'Bee', sortName: 'b', filter: 'own'}",
                "{id: 'p3', name: 'Ant', sortName: 'b', filter: 'own'}", "{id: 'p4', name: 'Any', sortName: 'a', filter: 'all'}" );
        List<String> own = new ArrayList<>();
        TWXContentRepository.allProjects( "own", context ).forEach( project -> own.add( project.getId() ) );
        assertEquals( Arrays.asList( "p1", "p3", "p2" ), own );
    }

    @Test
    public void aCancelledTransactionLeavesNothing() throws Exception
    {
        sync( "demo-magazine", context );
        TWXCollection root = TWXContentRepository.rootCollectionForProjectId( "demo-magazine", context );
        TWXContentItem pdf = TWXContentRepository.contentItemById( "mag-pdf", context );

        Realm realm = TWXContentRepository.getRealm( context );
        // One transaction holds an insert, a field change on a managed object and a deletion, so
        // the cancel below must roll back all three.
        realm.beginTransaction();
        realm.createOrUpdateObjectFromJson( TWXCollection.class, new JSONObject( "{id: 'new', projectId: 'demo-magazine'}" ) );
        root.setTitle( "changed" );
        pdf.deleteFromRealm();
        realm.cancelTransaction();

        assertNull( TWXContentRepository.collectionById( "new", context ) );
        assertEquals( "Demo Magazine", root.getTitle() );
        assertTrue( pdf.isValid() );
        assertSame( pdf, TWXContentRepository.contentItemById( "mag-pdf", context ) );
        // Still 3 collections, so the cancelled insert left no row behind.
        assertEquals( 3, TWXContentRepository.allCollectionsForProjectId( "demo-magazine", context ).size() );

        // A visit to an item that is gone leaves no transaction open.
        TWXContentRepository.updateLastVisitDateForContentItemId( "no-such-item", context );
        assertFalse( realm.isInTransaction() );
    }
}
