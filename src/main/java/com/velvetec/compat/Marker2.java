/*
 * Declares an empty package-private class with no members.
 */
package com.velvetec.compat;

class Marker2 {}
