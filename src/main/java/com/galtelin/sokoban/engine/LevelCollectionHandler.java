package com.galtelin.sokoban.engine;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A helper to parse the xml file of a sokoban level collection. The parsed levels are added to the collection.
 * 
 * 
 */
class LevelCollectionHandler extends DefaultHandler {

    /**
     * The current level that is under construction.
     */
    private Level currentLevel = null;

    /**
     * Column number of the tile in the level.
     */
    private int column = 0;

    /**
     * Row number of the tile in the level.
     */
    private int row = 0;

    /**
     * Maximum length of all lines. This is needed because levels can be asymmetric.
     */
    private int maxColumn = 0;

    /**
     * Receives the data in the tag of an xml 
     */
    private StringBuffer text;

    final LevelCollection collection;

    LevelCollectionHandler(final LevelCollection value) {
        super();
        collection = value;
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        // SAX may deliver an element's text in several chunks, so they are appended. startElement
        // resets the buffer.
        text.append(ch, start, length);
    }

    /**
     * Ends an xml element
     * 
     * Based on the last element that was read, a specific action needs to be performed.
     */
    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        if (localName.equals("Level")) {
            // Fits the field to the widest line and the number of lines read.
            if ((maxColumn != currentLevel.getField().getWidth()) || (row != currentLevel.getField().getHeight())) {
                currentLevel.getField().resize(maxColumn, row);
            }
            currentLevel.getField().removeUnreachableFloor();
            if (currentLevel.getAuthor() == null) {
                currentLevel.setAuthor(collection.getAuthor());
            }
            collection.add(currentLevel);
        }
        if (localName.equals("L")) {
            final Field field = currentLevel.getField();
            for (int i = 0; i < text.length(); i++) {
                // Doubles until the cell fits: a row after empty lines may lie several rows past
                // the current size. For example, column 32 on a 32 by 32 field grows it to 64 by 64.
                while (!field.containsPosition(new Position(column, row))) {
                    // Double the field size
                    field.resize(field.getWidth() * 2, field.getHeight() * 2);
                }
                // Characters that decodeTile does not know are stored as 0.
                field.setCell(column, row, TileCodec.decodeTile(text.charAt(i)));
                column++;
            }
            if (maxColumn < column) {
                maxColumn = column;
            }
            row++;
        }
        if (localName.equals("Title")) {
            collection.setTitle(text.toString());
        }
        if (localName.equals("Email")) {
            collection.setEmail(text.toString());
        }
        if (localName.equals("Url")) {
            collection.setUrl(text.toString());
        }
    }

    /**
     * Starts an element.
     * 
     * The attributes of collection, level and line elements are read here.
     */
    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes atts) {
        text = new StringBuffer();
        if (localName.equals("LevelCollection")) {
            // Starting collection
            final String copyright = atts.getValue("Copyright");
            if (copyright != null) {
                collection.setAuthor(copyright);
                collection.setCopyright(copyright);
            }
        }
        if (localName.equals("Level")) {
            // Starting level
            currentLevel = new Level();
            final String id = atts.getValue("Id");
            if (id != null) {
                currentLevel.setTitle(id);
            }
            final String copyright = atts.getValue("Copyright");
            if (copyright != null) {
                currentLevel.setAuthor(copyright);
            }
            // the declared size is only a starting size, the field grows with its lines and is fitted at the end of the level
            final String widthStr = atts.getValue("Width");
            // Starts at 32. A smaller positive declared width is used instead, and larger ones are
            // capped.
            int width = 32;
            if (widthStr != null) {
                // A non-numeric attribute makes parseInt throw NumberFormatException.
                final int declaredWidth = Integer.parseInt(widthStr);
                if (declaredWidth > 0) {
                    width = Math.min(declaredWidth, width);
                }
            }
            final String heightStr = atts.getValue("Height");
            int height = 32;
            if (heightStr != null) {
                final int declaredHeight = Integer.parseInt(heightStr);
                if (declaredHeight > 0) {
                    height = Math.min(declaredHeight, height);
                }
            }
            currentLevel.setField(new Field(width, height));
            // Reset per level so sizes from the previous level don't carry over.
            row = 0;
            maxColumn = 0;
        }
        if (localName.equals("L")) {
            // Starting line
            column = 0;
        }
    }
}
