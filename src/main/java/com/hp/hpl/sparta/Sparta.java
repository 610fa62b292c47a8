/*
 * Holds two private static fields, each created once when the class is first initialized.
 */
package com.hp.hpl.sparta;

public final class Sparta {
	
    private static f a = new c();

    private static e b = new d();
}
