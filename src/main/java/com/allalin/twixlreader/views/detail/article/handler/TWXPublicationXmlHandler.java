package com.allalin.twixlreader.views.detail.article.handler;

import android.content.Context;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.model.TWXArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXPublication;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXTwixlElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Reads publication_WxH.xml, the layout of an interactive article. W x H, taken from the file
 * name, is the design size (long side first) and is handed to the article page. Coordinates and
 * sizes are design units from the page's top left; files are relative to the article folder.
 * Each element is a model class and its attributes are named after the class's fields:
 * <pre>
 * &lt;publication publicationXml="1024x768" bothOrientations="both" showStatusBar="false" scrollEnabled="true"&gt;
 *   &lt;article&gt;
 *     &lt;page orientation="portrait|landscape" longPage="false" height="0" file="page.png"&gt;
 *       &lt;button id x y w h normal="off.png" highlighted="on.png"&gt;
 *         &lt;action type="link|page|sound|movie|multistate|weboverlay" target="" value="" x y w h/&gt;
 *       &lt;/button&gt;
 *       &lt;sound id x y w h file="a.wav" autoplay="false" loop="false"/&gt;
 *       &lt;movie id x y w h file="m.mp4" autoplay="false" loop="false"/&gt;
 *       &lt;multistate id x y w h interval="0"&gt;&lt;state file="s1.png"/&gt;...&lt;/multistate&gt;
 *       &lt;scrollable x y w h file="content.png" contentWidth contentHeight zoom="false"&gt;
 *         button, sound and movie elements, in the content's coordinates
 *       &lt;/scrollable&gt;
 *       &lt;webview x y w h file="page.html"/&gt;
 *     &lt;/page&gt;
 *   &lt;/article&gt;
 * &lt;/publication&gt;
 * </pre>
 * Actions: link opens target (a URL, a relative file, or a link name such as goto_next_page or
 * tp-next-page://show); page goes to page number target (1-based); sound and movie play the
 * element whose id is target; multistate shows state value (next, previous or a 0-based index) of
 * the multistate whose id is target; weboverlay shows the page target in an overlay at x y w h.
 * A page without orientation is a portrait page; unknown elements and attributes are ignored.
 */
public class TWXPublicationXmlHandler extends DefaultHandler {

    private final TWXDetailPageArticle detailPage;
    private final String[] dimensions;
    private final ArrayList<TWXArticle> articles = new ArrayList<TWXArticle>();
    private final TWXPublication publication = new TWXPublication();
    private TWXPage page;
    private TWXScrollable scrollable;
    private TWXButton button;
    private TWXMultistate multistate;

    public TWXPublicationXmlHandler(Context context, TWXDetailPageArticle detailPage, String[] dimensions) {
        this.detailPage = detailPage;
        this.dimensions = dimensions;
    }

    public ArrayList<TWXArticle> getArticles() {
        return articles;
    }

    public TWXPublication getPublicationSettings() {
        return publication;
    }

    @Override
    public void startDocument() throws SAXException {
        detailPage.setDimensions(Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]));
        set(publication, "publicationXml", dimensions[0] + "x" + dimensions[1]);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String name = qName.isEmpty() ? localName : qName;
        switch (name) {
            case "publication":
                fill(publication, attributes);
                break;
            case "article":
                articles.add(new TWXArticle());
                break;
            case "page":
                page = fill(new TWXPage(), attributes);
                TWXArticle article = articles.get(articles.size() - 1);
                boolean landscape = page.getOrientation().equalsIgnoreCase("landscape");
                (landscape ? article.getLandscapePages() : article.getPortraitPages()).add(page);
                break;
            case "button":
                button = fill(new TWXButton(), attributes);
                (scrollable != null ? scrollable.getButtons() : page.getButtons()).add(button);
                break;
            case "action":
                button.getActions().add(fill(new TWXAction(), attributes));
                break;
            case "sound":
                (scrollable != null ? scrollable.getSounds() : page.getSounds()).add(fill(new TWXSound(), attributes));
                break;
            case "movie":
                (scrollable != null ? scrollable.getMovies() : page.getMovies()).add(fill(new TWXMovie(), attributes));
                break;
            case "multistate":
                multistate = fill(new TWXMultistate(), attributes);
                page.getMultistates().add(multistate);
                break;
            case "state":
                multistate.getStates().add(attributes.getValue("file"));
                break;
            case "scrollable":
                scrollable = fill(new TWXScrollable(), attributes);
                page.getScrollables().add(scrollable);
                break;
            case "webview":
                page.getWebviews().add(fill(new TWXTwixlElement(), attributes));
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("scrollable".equals(qName.isEmpty() ? localName : qName)) {
            scrollable = null;
        }
    }

    private static <T> T fill(T object, Attributes attributes) throws SAXException {
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i).isEmpty() ? attributes.getLocalName(i) : attributes.getQName(i);
            set(object, name, attributes.getValue(i));
        }
        return object;
    }

    /**
     * Sets the int, boolean or String field called name, looked up through the superclasses.
     * Decimal numbers are rounded.
     */
    private static void set(Object object, String name, String value) throws SAXException {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(object, (int) Math.round(Double.parseDouble(value)));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(object, Boolean.parseBoolean(value));
                } else if (field.getType() == String.class) {
                    field.set(object, value);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new SAXException(e);
            }
        }
    }
}
