package com.torvolio.ecg.pdf.buildconfig;

/*package*/
interface BuildMarker {
}
