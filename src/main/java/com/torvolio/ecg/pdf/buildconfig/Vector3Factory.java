/*
 * Package-private factory that builds a Vector3 from three float components.
 */
package com.torvolio.ecg.pdf.buildconfig;

interface Vector3Factory {
    Vector3 create(float x, float y, float z);
}
