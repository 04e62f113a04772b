package com.garsazo.platform.xml;

/**
 * XML parser handed out by Platform.createXmlParser.
 */
public interface XmlParser
{
}
