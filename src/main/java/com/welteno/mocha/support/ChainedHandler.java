package com.welteno.mocha.support;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that can hand the reader's events to a child handler and take them back. The child
 * calls startHandlingEvents to receive the events that follow and stopHandlingEvents to return them
 * to its parent.
 */
public class ChainedHandler extends DefaultHandler {

    protected final XMLReader mReader;

    /** Null for the handler at the root of the chain. */
    protected final ChainedHandler mParent;

    public ChainedHandler(XMLReader reader) {
        mReader = reader;
        mParent = null;
    }

    public ChainedHandler(ChainedHandler parent) {
        mReader = parent.mReader;
        mParent = parent;
    }

    public void startHandlingEvents() {
        mReader.setContentHandler(this);
        mReader.setErrorHandler(this);
    }

    public void stopHandlingEvents() {
        if (mParent != null) {
            mParent.startHandlingEvents();
        }
    }
}
