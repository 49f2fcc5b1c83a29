/*
 * Package-private Disposable that declares no members beyond an empty constructor.
 */
package com.torvolio.ecg.pdf.buildconfig;

final class DefaultMarker implements Disposable {


    DefaultMarker() {
    }

}
