/*
 * Package-private class with no members or behaviour.
 */
package com.velvetec.network.http;

class Placeholder {
}
