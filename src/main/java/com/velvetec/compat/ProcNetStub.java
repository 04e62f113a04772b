/*
 * Declares an empty package-private class in this package with no members.
 */
package com.velvetec.compat;

class ProcNetStub {
}
