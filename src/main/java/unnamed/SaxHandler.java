package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SaxHandler extends DefaultHandler {
    /**
     * Text is collected across characters calls, because one element's text can arrive in several
     * chunks.
     */
    private final StringBuffer text = new StringBuffer();
    private SAXParser parser = null; 

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    /**
     * Called when an element ends.
     *
     * @param key the element name
     * @param value the text collected inside the element
     */
    protected abstract void handleValue(String key, String value);

    public void endElement(String uri, String localName, String key) {
        handleValue(key, text.toString());
        // Cleared after each end tag so the text does not carry over into the next element.
        text.setLength(0);
    }

    private SAXParser getParser() {
        if (null == parser) {
            try {
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                // External entities are switched off so that documents cannot pull in outside
                // files or URLs.
                disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
                disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
                parser = factory.newSAXParser();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (FactoryConfigurationError e) {
                e.printStackTrace();
            }
        }
        // May return null if creating the parser failed, and parse then throws a
        // NullPointerException.
        return parser;
    }

    /**
     * Turns off a parser feature; parsers that do not know it are left as they are.
     */
    private static void disableFeature(SAXParserFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception e) {
            // feature not supported by this parser
        }
    }

    /**
     * SAX and IO errors are printed and swallowed, so a caller cannot tell whether parsing
     * completed.
     */
    public void parse(InputStream stream) {
        try {
            getParser().parse(stream, this);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected abstract void handleStart(String key);

    public void startElement(String uri, String localName, String key, Attributes attributes) {
        // Clears text from the start tag onwards, so whitespace before the tag is not passed to
        // handleValue.
        text.setLength(0);
        handleStart(key);
    }
}
