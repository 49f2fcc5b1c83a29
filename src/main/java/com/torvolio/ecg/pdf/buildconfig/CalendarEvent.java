/*
 * Holds seven public event fields and writes them into a Parcel in the SafeParcelable layout. An
 * object header is opened, each field is written under its numeric id, and then the header is
 * closed. The ids 2 to 8 are the ones the annotated constructor takes as @Param ids, so reading
 * and writing use the same numbering.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

@SafeParcelable.Class(creator = "CalendarEventCreator")
@SafeParcelable.Reserved(1)
public final class CalendarEvent extends AbstractSafeParcelable {

    /**
     * Android finds this creator by the static field name CREATOR when it rebuilds a CalendarEvent
     * from parcel bytes.
     */
    public static final Parcelable.Creator<CalendarEvent> CREATOR = new EventCreator();

    @SafeParcelable.Field(id = 2)
    public String eventTitle;

    @SafeParcelable.Field(id = 3)
    public String eventDescription;

    @SafeParcelable.Field(id = 4)
    public String eventLocation;

    @SafeParcelable.Field(id = 5)
    public String eventOrganizer;

    @SafeParcelable.Field(id = 6)
    public String eventContact;

    @SafeParcelable.Field(id = 7)
    public TimeValue eventStart;

    @SafeParcelable.Field(id = 8)
    public TimeValue eventEnd;

    /**
     * Initializes an empty calendar event.
     */
    public CalendarEvent() {
    }


    @SafeParcelable.Constructor
    public CalendarEvent(
            @SafeParcelable.Param(id = 2) final String title,
            @SafeParcelable.Param(id = 3) final String description,
            @SafeParcelable.Param(id = 4) final String location,
            @SafeParcelable.Param(id = 5) final String organizer,
            @SafeParcelable.Param(id = 6) final String contact,
            @SafeParcelable.Param(id = 7) final TimeValue start,
            @SafeParcelable.Param(id = 8) final TimeValue end) {
        this.eventTitle = title;
        this.eventDescription = description;
        this.eventLocation = location;
        this.eventOrganizer = organizer;
        this.eventContact = contact;
        this.eventStart = start;
        this.eventEnd = end;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // beginObjectHeader returns the header position, and finishObjectHeader uses it to patch
        // in the final size once every field is written. These two calls must bracket all the
        // field writes.
        int position = SafeParcelWriter.beginObjectHeader(dest);
        // With the final false argument a null string is left out of the parcel rather than
        // written as a null marker, and the same holds for the other fields.
        SafeParcelWriter.writeString(dest, 2, this.eventTitle, false);
        SafeParcelWriter.writeString(dest, 3, this.eventDescription, false);
        SafeParcelWriter.writeString(dest, 4, this.eventLocation, false);
        SafeParcelWriter.writeString(dest, 5, this.eventOrganizer, false);
        SafeParcelWriter.writeString(dest, 6, this.eventContact, false);
        // writeParcelable needs a Parcelable, so each TimeValue is written as a nested object
        // inside this header, with the caller's flags.
        SafeParcelWriter.writeParcelable(dest, 7, this.eventStart, flags, false);
        SafeParcelWriter.writeParcelable(dest, 8, this.eventEnd, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, position);
    }
}
