package com.garsazo.platform.xml;

/**
 * Android implementation of XmlParser, as PlatformFactory creates it.
 */
public class SaxXmlParser implements XmlParser
{
}
