/*
 * Package-private marker interface carrying the TypeMarker annotation; it declares no members.
 */
package com.torvolio.ecg.pdf.buildconfig;

@TypeMarker
interface PackageMarker {}
