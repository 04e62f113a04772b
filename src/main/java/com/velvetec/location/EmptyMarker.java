/*
 * Declares an empty package-private class with no members.
 */
package com.velvetec.location;

class EmptyMarker {}
