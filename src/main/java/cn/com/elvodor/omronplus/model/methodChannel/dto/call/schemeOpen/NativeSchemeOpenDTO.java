/*
 * Immutable carrier for a page value and two ids passed in at construction; no getters exist, so
 * toString is the only member that reads the fields.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.schemeOpen;

public class NativeSchemeOpenDTO {
      private final String openPage;
      private final String aId;
      private final String mId;

      public NativeSchemeOpenDTO(String openPage, String aId, String mId) {
            this.openPage = openPage;
            this.aId = aId;
            this.mId = mId;
      }

      @Override
      public String toString() {
            // Each value is wrapped in single quotes, and a null field prints as the text null
            // inside the quotes.
            return "NativeSchemeOpenDTO{" +
                "openPage='" + openPage + '\'' +
                ", aId='" + aId + '\'' +
                ", mId='" + mId + '\'' +
                '}';
      }
}
