package com.example.commonsdk.svg;

import o0.a_2;

/**
 * An empty subclass; all behaviour comes from its superclass.
 */
public class MyAppGlideModule extends a_2 {}
