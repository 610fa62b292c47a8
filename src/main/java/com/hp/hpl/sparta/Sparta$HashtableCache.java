/*
 * A Hashtable subclass with only a private constructor, so only code inside this class can create
 * one.
 */
package com.hp.hpl.sparta;

import java.util.Hashtable;

class Sparta$HashtableCache extends Hashtable {

	private Sparta$HashtableCache() {
		super();
	}
	
}
