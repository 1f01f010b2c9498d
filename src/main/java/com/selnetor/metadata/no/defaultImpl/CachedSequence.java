/*
 * One reserved block of ids plus its format parts and day stamp.
 */
package com.selnetor.metadata.no.defaultImpl;

class CachedSequence {

    int date;

    long baseId;

    long nextId;

    String prefix;

    String postfix;

    int nolength;
}
