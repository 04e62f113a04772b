/*
 * Empty marker interface with no members; ServerHttpClient implements it.
 */
package com.velvetec.network.http;

public interface ClientMarker {
}
