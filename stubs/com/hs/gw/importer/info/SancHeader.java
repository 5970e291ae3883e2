package com.hs.gw.importer.info;

/** Stand-in for the groupware importer's SancHeader: the callers only hand it on. */
public class SancHeader {
}
