package com.wh.us.misc;

/**
 * HTTP methods a downloader can send.
 */
public enum WHHttpRequestType {
    GET,
    POST,
    PUT,
    HEAD,
    DELETE
}
