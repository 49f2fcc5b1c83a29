package com.torvolio.ecg.pdf.buildconfig;

/*package*/
@ExperimentalAnnotation
interface AnnotatedMarker {
}
