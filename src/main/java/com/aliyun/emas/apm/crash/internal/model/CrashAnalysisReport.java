/*
 * Defines the crash report model as a tree of value types: a root report holds identifiers,
 * timestamps, a sample rate and nested app, device, SDK, user, network and session parts, and
 * every part has an abstract Builder whose concrete class comes from its static builder() method.
 * The report's with* methods call toBuilder2, replace one part and build a new report, and the
 * session helpers do the same through Session.toBuilder. Data nests downward from report to
 * Session to a list of Events, and each Event carries application state, device, rollout and
 * memory snapshots. The Execution inside an Event holds the exception, threads, frames, exit info
 * and a file payload. withEvents needs the report to already hold a session, while withUser,
 * withNetwork and withLog hand back the same instance when given only empty text. One UTF-8
 * charset serves both the string and byte forms of the session identifier.
 */
package com.aliyun.emas.apm.crash.internal.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvolio.ecg.pdf.buildconfig.Model;
import com.torvolio.ecg.pdf.buildconfig.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Root value type; it exposes only abstract getters, and a changed copy is made by calling one of
 * the with* methods, which go through toBuilder2 and return a separate built report.
 */
@Model
@ValueObject
public abstract class CrashAnalysisReport {

    /**
     * In this class getType returns only JAVA, so INCOMPLETE and NATIVE are never produced by the
     * code here.
     */
    public enum Type {
        INCOMPLETE, JAVA, NATIVE
    }

    @NonNull
    public abstract String getProtocolVersion();
    @NonNull
    public abstract String getSessionId();
    @NonNull
    public abstract String getEventId();
    @NonNull
    public abstract String getUtdid();
    @NonNull
    public abstract String getUuid();
    /**
     * Both times are boxed Long and may be null until withTime fills them; withTime always sets
     * the two together.
     */
    @Nullable
    public abstract Long getClientTime();
    @Nullable
    public abstract Long getEventTime();
    @NonNull
    public abstract String getPlatform();
    /**
     * App, Device and Sdk are required parts; Device here is the report-level type, not
     * Session.Event.Device.
     */
    @NonNull
    public abstract App getApp();
    @NonNull
    public abstract Device getDevice();
    @NonNull
    public abstract Sdk getSdk();
    /**
     * User and Network are optional and are attached afterwards by withUser and withNetwork.
     */
    @Nullable
    public abstract User getUser();
    @Nullable
    public abstract Network getNetwork();
    /**
     * The session payload is optional; withEvents throws when it is null, and withSessionEndFields
     * leaves the report unchanged in that case.
     */
    @Nullable
    public abstract Session getPayload();

    /**
     * A primitive double, so unlike the boxed times it can never be null on a built report.
     */
    public abstract double getSampleRate();


    /**
     * TextUtils.isEmpty is true for null or zero length, so the receiver itself comes back unless
     * at least one argument has text; with id "42" and nick null, a copy is built whose User has
     * id "42" and a null nick, replacing any User already present.
     */
    @NonNull
    public CrashAnalysisReport withUser(@Nullable String id, @Nullable String nick) {
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(nick)) {
            return this;
        }
        return toBuilder2()
                .setUser(User.builder().setId(id).setNick(nick).build())
                .build();
    }

    /**
     * Same shape as withUser: both values empty returns this; otherwise a fresh Network with both
     * values, either of which may be null, replaces the previous one in a copy.
     */
    @NonNull
    public CrashAnalysisReport withNetwork(@Nullable String carrier, @Nullable String network_access) {
        if (TextUtils.isEmpty(carrier) && TextUtils.isEmpty(network_access)) {
            return this;
        }
        return toBuilder2()
                .setNetwork(Network.builder()
                        .setCarrier(carrier)
                        .setAccess(network_access)
                        .build())
                .build();
    }

    /**
     * Replaces the session's whole event list with the given list; it does not append, so callers
     * must pass every event they want kept.
     */
    @NonNull
    public CrashAnalysisReport withEvents(@NonNull List<Session.Event> events) {
        // The check comes first because the new events live inside the Session, and without one
        // there is nothing to copy them into.
        if (getPayload() == null) {
            throw new IllegalStateException("Reports without sessions cannot have events added to them.");
        }
        // Goes through Session.withEvents2, which builds a new Session from the old one's builder,
        // so the identifier, start time and crash flag carry over.
        return toBuilder2()
                .setPayload(getPayload().withEvents2(events))
                .build();
    }

    /**
     * Shared by setIdentifierFromUtf8Bytes and getIdentifierUtf8Bytes so the byte and string forms
     * convert with the same charset in both directions.
     */
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Marked Model.Hidden, and its result is the constant JAVA whatever fields the report holds.
     */
    @Model.Hidden
    public Type getType() {
        return Type.JAVA;
    }

    /**
     * Overwrites both times at once; the long arguments are boxed into the Long fields, so after
     * this call neither getter returns null.
     */
    @NonNull
    public CrashAnalysisReport withTime(long eventTime, long clientTime) {
        return toBuilder2()
                .setEventTime(eventTime)
                .setClientTime(clientTime)
                .build();
    }

    /**
     * Stamps the session's end time and crash flag in one copy; the report is still rebuilt even
     * when there is no session, so the caller always gets a new instance back.
     */
    @NonNull
    public CrashAnalysisReport withSessionEndFields(long endedAt, boolean crashed) {
        Builder builder = toBuilder2();
        // Without a session there is nowhere to record the end, so the payload is left unset
        // rather than creating one.
        if (getPayload() != null) {
            builder.setPayload(getPayload().withEndedAt(endedAt, crashed));
        }

        return builder.build();
    }

    /**
     * Every with* method starts here; the returned builder is expected to hold all current fields
     * so that only the values set afterwards differ in the new report.
     */
    protected abstract Builder toBuilder2();

    /**
     * Empty or null content returns this without a copy; otherwise the content is wrapped in a
     * Session.Log and set on the session through withLog2, replacing any log already there.
     */
    @NonNull
    public CrashAnalysisReport withLog(@Nullable String content) {
        if (TextUtils.isEmpty(content)) {
            return this;
        }
        return toBuilder2()
                .setPayload(getPayload().withLog2(Session.Log.builder().setContent(content).build()))
                .build();
    }

    /**
     * Builder for the root report; getter nullability differs from some setters, so optional parts
     * such as User and Network are best left unset rather than given null.
     */
    @ValueObject.Builder
    public abstract static class Builder {
        @NonNull
        public abstract Builder setProtocolVersion(@NonNull String value);
        @NonNull
        public abstract Builder setSessionId(@NonNull String value);
        @NonNull
        public abstract Builder setEventId(@NonNull String value);
        @NonNull
        public abstract Builder setUtdid(@NonNull String value);
        @NonNull
        public abstract Builder setUuid(@NonNull String value);
        @NonNull
        public abstract Builder setClientTime(@Nullable Long value);
        @NonNull
        public abstract Builder setEventTime(@Nullable Long value);
        @NonNull
        public abstract Builder setPlatform(@NonNull String value);
        @NonNull
        public abstract Builder setApp(@NonNull App value);
        @NonNull
        public abstract Builder setDevice(@NonNull Device value);
        @NonNull
        public abstract Builder setSdk(@NonNull Sdk value);
        @NonNull
        public abstract Builder setUser(@NonNull User value);
        @NonNull
        public abstract Builder setNetwork(@NonNull Network value);
        @NonNull
        public abstract Builder setPayload(@NonNull Session value);
        @NonNull
        public abstract Builder setSampleRate(double value);
        @NonNull
        public abstract CrashAnalysisReport build();
    }

    /**
     * Returns an empty Model_CrashAnalysisReport.Builder; required fields must all be set before
     * build.
     */
    public static @NonNull Builder builder() {
        return new Model_CrashAnalysisReport.Builder();
    }

    /**
     * One session inside a report: an identifier, a start time, an optional end time, a crash
     * flag, and optional events and log.
     */
    @ValueObject
    public abstract static class Session {

        @ValueObject.Builder
        public abstract static class Builder {
            @NonNull
            public abstract Builder setIdentifier(@NonNull String p0);

            @NonNull
            public abstract Builder setStartedAt(long p0);

            /**
             * Takes a boxed Long because the end time stays null for a session that has not ended;
             * withEndedAt boxes its long argument into this call.
             */
            @NonNull
            public abstract Builder setEndedAt(@NonNull Long p0);

            @NonNull
            public abstract Builder setEvents(@NonNull List<Event> p0);

            @NonNull
            public abstract Builder setLog(@NonNull Log p0);
            
            /**
             * Decodes the bytes with UTF-8 and stores the string, so passing the bytes of "ab"
             * gives identifier "ab"; malformed sequences are replaced by the String constructor
             * rather than throwing.
             */
            @NonNull
            public Builder setIdentifierFromUtf8Bytes(@NonNull byte[] identifier) {
                return setIdentifier(new String(identifier, utf8Charset));
            }
            
            @NonNull
            public abstract Builder setCrashed(boolean p0);
            
            @NonNull
            public abstract Session build();
        }
        
        /**
         * The string form is marked Model.Hidden, and the identifier is exposed through
         * getIdentifierUtf8Bytes instead.
         */
        @Model.Hidden
        @NonNull
        public abstract String getIdentifier();
        
        /**
         * Re-encodes the stored string with the same UTF-8 charset on each call, so each call
         * returns a new array and a round trip through setIdentifierFromUtf8Bytes gives back equal
         * bytes for valid UTF-8 input.
         */
        @Model.Named(name = "identifier")
        @NonNull
        public byte[] getIdentifierUtf8Bytes() {
            return getIdentifier().getBytes(utf8Charset);
        }

        /**
         * startedAt is a primitive long and so always present, while endedAt is a nullable Long
         * that is filled by withEndedAt.
         */
        public abstract long getStartedAt();
        @Nullable
        public abstract Long getEndedAt();
        
        /**
         * Defaults to false because builder() presets it, so a session built without calling
         * setCrashed is treated as not crashed.
         */
        public abstract boolean isCrashed();
        
        @Nullable
        public abstract List<Event> getEvents();
        
        @Nullable
        public abstract Log getLog();
        
        /**
         * Presets crashed to false on the new builder so that this field never has to be set
         * explicitly.
         */
        @NonNull
        public static Builder builder() {
            return new Model_CrashAnalysisReport_Session.Builder().setCrashed(false);
        }
        
        /**
         * Copies every field of this session into a builder; withLog2, withEvents2 and withEndedAt
         * all rely on it to keep unchanged fields.
         */
        @NonNull
        public abstract Builder toBuilder();

        /**
         * Package-private helper for CrashAnalysisReport.withLog; it swaps only the log and keeps
         * the rest of the session.
         */
        Session withLog2(Log log) {
            return toBuilder().setLog(log).build();
        }

        /**
         * Package-private helper for withEvents; the list passed in replaces the stored one whole.
         */
        Session withEvents2(List<Event> events) {
            return toBuilder().setEvents(events).build();
        }
        
        /**
         * Sets the end time and crash flag on one builder so the two values land in the same new
         * Session.
         */
        Session withEndedAt(long endedAt, boolean crashed) {
            Builder builder = toBuilder();
            builder.setEndedAt(endedAt);
            builder.setCrashed(crashed);
            return builder.build();
        }
        
        /**
         * Holds one block of free-form log text attached to a session.
         */
        @ValueObject
        public abstract static class Log {
            @NonNull
            public abstract String getContent();

            @ValueObject.Builder
            public abstract static class Builder {
                @NonNull
                public abstract Builder setContent(@NonNull String p0);
                @NonNull
                public abstract Log build();
            }

            @NonNull
            public static Builder builder() {
                return new Model_CrashAnalysisReport_Session_Log.Builder();
            }
        }
        
        /**
         * One recorded event within a session; inside this class the simple names Device and
         * Application refer to the nested Event types, not to the report-level types.
         */
        @ValueObject
        public abstract static class Event {

            @ValueObject.Builder
            public abstract static class Builder {
                @NonNull
                public abstract Builder setType(@NonNull String p0);
                
                @NonNull
                public abstract Builder setTimestamp(long p0);
                
                @NonNull
                public abstract Builder setApp(@NonNull Application p0);
                
                @NonNull
                public abstract Builder setDevice(@NonNull Device p0);
                
                @NonNull
                public abstract Builder setRollouts(@NonNull RolloutsState p0);
                
                /**
                 * Logcat is kept as raw bytes and may be null when none was captured.
                 */
                @NonNull
                public abstract Builder setLogcat(@Nullable byte[] p0);

                @NonNull
                public abstract Builder setMemory(@Nullable Memory p0);
                
                @NonNull
                public abstract Event build();
            }

            @NonNull
            public abstract String getType();
            /**
             * A primitive long, so every event has a timestamp even if it was never set
             * explicitly.
             */
            public abstract long getTimestamp();
            @NonNull
            public abstract Application getApp();
            @NonNull
            public abstract Device getDevice();
            @Nullable
            public abstract RolloutsState getRollouts();
            /* Optional. */
            @Nullable
            public abstract byte[] getLogcat();

            @Nullable
            public abstract Memory getMemory();
            
            @NonNull
            public static Builder builder() {
                return new Model_CrashAnalysisReport_Session_Event.Builder();
            }

            @NonNull
            public abstract Builder toBuilder();
            
            /**
             * Runtime device readings taken with the event, distinct from the static
             * CrashAnalysisReport.Device description of the hardware.
             */
            @ValueObject
            public abstract static class Device {
                public abstract long getDiskUsed();
                public abstract long getRamUsed();
                /**
                 * Boxed Double so a missing battery reading can be null, unlike the primitive
                 * readings around it.
                 */
                @Nullable
                public abstract Double getBatteryLevel();

                public abstract int getBatteryVelocity();
                public abstract boolean isProximityOn();
                public abstract int getOrientation();
                
                @NonNull
                public static Builder builder() {
                    return new Model_CrashAnalysisReport_Session_Event_Device.Builder();
                }
                
                @ValueObject.Builder
                public abstract static class Builder {
                    @NonNull
                    public abstract Builder setDiskUsed(long p0);
                    @NonNull
                    public abstract Builder setRamUsed(long p0);
                    @NonNull
                    public abstract Builder setBatteryLevel(Double p0);

                    @NonNull
                    public abstract Builder setBatteryVelocity(int p0);
                    @NonNull
                    public abstract Builder setProximityOn(boolean p0);
                    @NonNull
                    public abstract Builder setOrientation(int p0);
                    @NonNull
                    public abstract Device build();
                }
            }
            
            /**
             * Application state at the time of the event; User and Network here resolve to the
             * report-level types, and only Execution and the UI orientation are required.
             */
            @ValueObject
            public abstract static class Application {
                public abstract int getUiOrientation();
                /* Optional. */
                @Nullable
                public abstract List<CustomAttribute> getCustomAttributes();
                /* Optional. */
                @Nullable
                public abstract List<CustomAttribute> getInternalKeys();
                /* Optional. */
                @Nullable
                public abstract Boolean getBackground();
                /* Optional. */
                @Nullable
                public abstract User getUser();
                /* Optional. */
                @Nullable
                public abstract Network getNetwork();
                /**
                 * Details for the current process and a list for the app's processes, both
                 * optional and built from ProcessDetails.
                 */
                @Nullable
                public abstract ProcessDetails getCurrentProcessDetails();
                @Nullable
                public abstract List<ProcessDetails> getAppProcessDetails();

                /**
                 * Required, so building an Application fails unless setExecution has been called.
                 */
                @NonNull
                public abstract Execution getExecution();

                /**
                 * Describes one process by pid, name, importance and whether it is the default
                 * process.
                 */
                @ValueObject
                public abstract static class ProcessDetails {
                    public abstract boolean isDefaultProcess();
                    public abstract int getPid();
                    @NonNull
                    public abstract String getProcessName();
                    public abstract int getImportance();
                    @NonNull
                    public static Builder builder() {
                        return new Model_CrashAnalysisReport_Session_Event_Application_ProcessDetails.Builder();
                    }

                    @ValueObject.Builder
                    public abstract static class Builder {
                        @NonNull
                        public abstract ProcessDetails build();
                        @NonNull
                        public abstract Builder setDefaultProcess(boolean p0);
                        @NonNull
                        public abstract Builder setPid(int p0);
                        @NonNull
                        public abstract Builder setProcessName(@NonNull String p0);
                        @NonNull
                        public abstract Builder setImportance(int p0);
                    }
                }

                /**
                 * Groups what was running when the event happened: the exception chain, thread
                 * dumps, exit info and an optional file payload, all nullable.
                 */
                @ValueObject
                public abstract static class Execution {
                    @NonNull
                    public static Builder builder() {
                        return new Model_CrashAnalysisReport_Session_Event_Application_Execution.Builder();
                    }
                    @Nullable
                    public abstract Exception getException();
                    @Nullable
                    public abstract List<Thread> getThreads();

                    @Nullable
                    public abstract ApplicationExitInfo getAppExitInfo();

                    /**
                     * The file payload reuses the report-level FilesPayload type.
                     */
                    @Nullable
                    public abstract FilesPayload getNdkPayload();
                    @ValueObject.Builder
                    public abstract static class Builder {
                        @NonNull
                        public abstract Builder setException(@NonNull Exception p0);
                        @NonNull
                        public abstract Builder setThreads(@NonNull List<Thread> p0);

                        @NonNull
                        public abstract Builder setAppExitInfo(@Nullable ApplicationExitInfo p0);

                        public abstract Builder setNdkPayload(FilesPayload filesPayload);
                        @NonNull
                        public abstract Execution build();
                    }
                    /**
                     * One exception in a chain; getCausedBy points to the next Exception, so a
                     * nested cause forms a linked chain that ends where causedBy is null.
                     */
                    @ValueObject
                    public abstract static class Exception {
                        @NonNull
                        public static Builder builder() {
                            return new Model_CrashAnalysisReport_Session_Event_Application_Execution_Exception.Builder();
                        }
                        @NonNull
                        public abstract String getType();
                        public abstract int getOverflowCount();

                        @Nullable
                        public abstract String getReason();
                        /**
                         * Frames reuse Thread.Frame, so exception stacks and thread stacks share a
                         * single frame type.
                         */
                        @Nullable
                        public abstract List<Thread.Frame> getFrames();
                        @Nullable
                        public abstract Exception getCausedBy();
                        @ValueObject.Builder
                        public abstract static class Builder {
                            @NonNull
                            public abstract Builder setType(@NonNull String p0);
                            @NonNull
                            public abstract Builder setOverflowCount(int p0);
                            @NonNull
                            public abstract Builder setReason(@NonNull String p0);
                            @NonNull
                            public abstract Builder setFrames(@Nullable List<Thread.Frame> p0);
                            @NonNull
                            public abstract Builder setCausedBy(@NonNull Exception p0);
                            @NonNull
                            public abstract Exception build();
                        }
                    }
                    /**
                     * A named thread with an importance value and an optional list of frames.
                     */
                    @ValueObject
                    public abstract static class Thread {
                        @NonNull
                        public static Builder builder() {
                            return new Model_CrashAnalysisReport_Session_Event_Application_Execution_Thread.Builder();
                        }
                        @NonNull
                        public abstract String getName();
                        public abstract int getImportance();
                        @Nullable
                        public abstract List<Frame> getFrames();
                        @ValueObject.Builder
                        public abstract static class Builder {
                            @NonNull
                            public abstract Builder setName(@NonNull String p0);
                            @NonNull
                            public abstract Builder setImportance(int p0);
                            @NonNull
                            public abstract Builder setFrames(@Nullable List<Frame> p0);
                            @NonNull
                            public abstract Thread build();
                        }
                        /**
                         * A single stack frame; only the symbol is a required string, the file may
                         * be null, and the numeric fields are primitives.
                         */
                        @ValueObject
                        public abstract static class Frame {
                            @NonNull
                            public static Builder builder() {
                                return new Model_CrashAnalysisReport_Session_Event_Application_Execution_Thread_Frame.Builder();
                            }
                            public abstract long getPc();
                            @NonNull
                            public abstract String getSymbol();
                            @Nullable
                            public abstract String getFile();
                            public abstract long getOffset();
                            public abstract int getImportance();
                            @ValueObject.Builder
                            public abstract static class Builder {
                                @NonNull
                                public abstract Builder setPc(long p0);
                                @NonNull
                                public abstract Builder setSymbol(@NonNull String p0);
                                @NonNull
                                public abstract Builder setFile(@NonNull String p0);
                                @NonNull
                                public abstract Builder setOffset(long p0);
                                @NonNull
                                public abstract Builder setImportance(int p0);
                                @NonNull
                                public abstract Frame build();
                            }
                        }
                    }
                }

                /**
                 * Builder for Application; setBackground and the process-detail setters accept
                 * null, unlike the list, User and Network setters.
                 */
                @ValueObject.Builder
                public abstract static class Builder {
                    @NonNull
                    public abstract Builder setUiOrientation(int p0);
                    @NonNull
                    public abstract Builder setCustomAttributes(@NonNull List<CustomAttribute> p0);
                    @NonNull
                    public abstract Builder setInternalKeys(@NonNull List<CustomAttribute> p0);
                    @NonNull
                    public abstract Builder setBackground(@Nullable Boolean p0);
                    @NonNull
                    public abstract Builder setUser(@NonNull User p0);
                    @NonNull
                    public abstract Builder setNetwork(@NonNull Network p0);

                    @NonNull
                    public abstract Builder setCurrentProcessDetails(@Nullable ProcessDetails p0);
                    @NonNull
                    public abstract Builder setAppProcessDetails(@Nullable List<ProcessDetails> p0);

                    @NonNull
                    public abstract Builder setExecution(@NonNull Execution p0);
                    @NonNull
                    public abstract Application build();
                }
                @NonNull
                public static Builder builder() {
                    return new Model_CrashAnalysisReport_Session_Event_Application.Builder();
                }
                /**
                 * Copies the whole Application so a caller can change one field and rebuild.
                 */
                @NonNull
                public abstract Builder toBuilder();
            }
            
            /**
             * Holds the list of rollout assignments active for the event.
             */
            @ValueObject
            public abstract static class RolloutsState {
                /**
                 * Model.Named gives the list the name assignments rather than a name taken from
                 * the getter.
                 */
                @Model.Named(name = "assignments")
                @NonNull
                public abstract List<RolloutAssignment> getRolloutAssignments();
                
                @ValueObject.Builder
                public abstract static class Builder {
                    @NonNull
                    public abstract Builder setRolloutAssignments(
                            @NonNull List<RolloutAssignment> p0);
                    
                    @NonNull
                    public abstract RolloutsState build();
                }
                
                @NonNull
                public static Builder builder() {
                    return new Model_CrashAnalysisReport_Session_Event_RolloutsState.Builder();
                }
            }
                
            /**
             * One parameter key and value pair together with the rollout variant and template
             * version it came from.
             */
            @ValueObject
            public abstract static class RolloutAssignment {
                @NonNull
                public abstract String getParameterKey();
                @NonNull
                public abstract String getParameterValue();
                @NonNull
                public abstract RolloutVariant getRolloutVariant();
                @NonNull
                public abstract long getTemplateVersion();
                
                /**
                 * Names the rollout and the variant chosen within it, both as required strings.
                 */
                @ValueObject
                public abstract static class RolloutVariant {
                    @NonNull
                    public abstract String getRolloutId();
                    @NonNull
                    public abstract String getVariantId();
                    
                    @ValueObject.Builder
                    public abstract static class Builder {
                        @NonNull
                        public abstract Builder setRolloutId(
                                @NonNull String p0);
                        
                        @NonNull
                        public abstract Builder setVariantId(
                                @NonNull String p0);
                        
                        @NonNull
                        public abstract RolloutVariant build();
                    }
                    
                    public static Builder builder() {
                        return new Model_CrashAnalysisReport_Session_Event_RolloutsState_RolloutAssignment_RolloutVariant.Builder();
                    }
                }
                
                @ValueObject.Builder
                public abstract static class Builder {
                    @NonNull
                    public abstract Builder setParameterKey(@NonNull String p0);
                    
                    @NonNull
                    public abstract Builder setParameterValue(
                            @NonNull String p0);
                    
                    @NonNull
                    public abstract Builder setRolloutVariant(
                            @NonNull RolloutVariant p0);
                    @NonNull
                    public abstract Builder setTemplateVersion(
                            @NonNull long p0);
                    @NonNull
                    public abstract RolloutAssignment build();
                }
                @NonNull
                public static Builder builder() {
                    return new Model_CrashAnalysisReport_Session_Event_RolloutsState_RolloutAssignment.Builder();
                }
            }
            
            /**
             * Memory readings for the event, every reading held as an int; only the memory stat
             * text is optional.
             */
            @ValueObject
            public abstract static class Memory {
                public abstract int getTotalPss();
                public abstract int getTotalPrivateDirty();
                public abstract int getTotalPrivateClean();
                public abstract int getTotalSharedDirty();
                public abstract int getTotalSharedClean();
                public abstract int getTotalSwappablePss();
                public abstract int getDalvikPss();
                public abstract int getDalvikPrivateDirty();
                public abstract int getDalvikSharedDirty();
                public abstract int getNativePss();
                public abstract int getNativePrivateDirty();
                public abstract int getNativeSharedDirty();
                public abstract int getOtherPss();
                public abstract int getOtherPrivateDirty();
                public abstract int getOtherSharedDirty();
                /* Optional. */
                @Nullable
                public abstract String getMemoryStat();
                @NonNull
                public static Builder builder() {
                    return new Model_CrashAnalysisReport_Session_Event_Memory.Builder();
                }
                @ValueObject.Builder
                public abstract static class Builder {
                    @NonNull
                    public abstract Builder setTotalPss(int p0);
                    @NonNull
                    public abstract Builder setTotalPrivateDirty(int p0);
                    @NonNull
                    public abstract Builder setTotalPrivateClean(int p0);
                    @NonNull
                    public abstract Builder setTotalSharedDirty(int p0);
                    @NonNull
                    public abstract Builder setTotalSharedClean(int p0);
                    @NonNull
                    public abstract Builder setTotalSwappablePss(int swappable);
                    @NonNull
                    public abstract Builder setDalvikPss(int p0);
                    @NonNull
                    public abstract Builder setDalvikPrivateDirty(int p0);
                    @NonNull
                    public abstract Builder setDalvikSharedDirty(int p0);
                    @NonNull
                    public abstract Builder setNativePss(int p0);
                    @NonNull
                    public abstract Builder setNativePrivateDirty(int p0);
                    @NonNull
                    public abstract Builder setNativeSharedDirty(int p0);
                    @NonNull
                    public abstract Builder setOtherPss(int p0);
                    @NonNull
                    public abstract Builder setOtherPrivateDirty(int p0);
                    @NonNull
                    public abstract Builder setOtherSharedDirty(int p0);
                    @NonNull
                    public abstract Builder setMemoryStat(@Nullable String p0);
                    @NonNull
                    public abstract Memory build();
                }
            }
        }


    }


    /**
     * Exit information for a process, referenced from Execution.getAppExitInfo; the trace file and
     * build-id list may be null.
     */
    @ValueObject
    public abstract static class ApplicationExitInfo {

        @ValueObject.Builder
        public abstract static class Builder {
            @NonNull
            public abstract Builder setProcessName(@NonNull
                                                 String p0);
            @NonNull
            public abstract Builder setReasonCode(@NonNull
                                                 int p0);
            @NonNull
            public abstract Builder setImportance(@NonNull
                                                 int p0);
            @NonNull
            public abstract Builder setPss(@NonNull
                                                 long p0);
            @NonNull
            public abstract Builder setRss(@NonNull
                                                 long p0);

            @NonNull
            public abstract Builder setTimestamp(@NonNull
                                                 long p0);

            @NonNull
            public abstract Builder setPid(@NonNull
                                                 int p0);

            @NonNull
            public abstract Builder setTraceFile(@Nullable
                                                 String p0);

            /**
             * Optional list that ties each architecture and library name to a build id.
             */
            @NonNull
            public abstract Builder setBuildIdMappingForArch(@Nullable
                                                 List<BuildIdMappingForArch> p0);


            @NonNull
            public abstract ApplicationExitInfo build();
        }

        /**
         * Returns an empty builder; the process name and the numeric fields must be set before
         * build.
         */
        public static @NonNull Builder builder() {
            return new Model_CrashAnalysisReport_ApplicationExitInfo.Builder();
        }
        @NonNull
        public abstract String getProcessName();

        @Nullable
        public abstract String getTraceFile();

        @Nullable
        public abstract List<BuildIdMappingForArch> getBuildIdMappingForArch();

        @NonNull
        public abstract int getReasonCode();

        @NonNull
        public abstract int getImportance();
        @NonNull
        public abstract long getPss();
        @NonNull
        public abstract long getRss();

        @NonNull
        public abstract long getTimestamp();

        @NonNull
        public abstract int getPid();

        /**
         * One entry linking an architecture, a library name and a build id, all required strings.
         */
        @ValueObject
        public abstract static class BuildIdMappingForArch {

            @NonNull
            public abstract String getArch();

            @NonNull
            public abstract String getLibraryName();

            public @NonNull
            abstract String getBuildId();

            @ValueObject.Builder
            public abstract static class Builder {

                @NonNull
                public abstract Builder setArch(@NonNull
                                        String p0);

                @NonNull
                public abstract Builder setLibraryName(@NonNull
                                        String p0);

                @NonNull
                public abstract Builder setBuildId(@NonNull
                                        String p0);

                @NonNull
                public abstract BuildIdMappingForArch build();
            }

            public static @NonNull Builder builder() {
                return new Model_CrashAnalysisReport_ApplicationExitInfo_BuildIdMappingForArch.Builder();
            }
        }
    }

    /**
     * Static description of the device for the whole report, separate from the per-event
     * Session.Event.Device readings.
     */
    @ValueObject
    public abstract static class Device {

        @ValueObject.Builder
        public abstract static class Builder {
            @NonNull
            public abstract Builder setBrand(@NonNull String p0);
            @NonNull
            public abstract Builder setModel(@NonNull String p0);
            @NonNull
            public abstract Builder setManufacturer(@NonNull String p0);
            @NonNull
            public abstract Builder setModelClass(@NonNull String p0);
            @NonNull
            public abstract Builder setResolution(@NonNull String p0);
            @NonNull
            public abstract Builder setOs(@NonNull String p0);
            @NonNull
            public abstract Builder setVersion(@NonNull String p0);
            @NonNull
            public abstract Builder setLanguage(@NonNull String p0);
            @NonNull
            public abstract Builder setCores(int p0);
            @NonNull
            public abstract Builder setRam(long p0);
            @NonNull
            public abstract Builder setDiskSpace(long p0);
            @NonNull
            public abstract Builder setState(int p0);
            /**
             * The architecture is stored as an int here, not as a string.
             */
            @NonNull
            public abstract Builder setArch(int p0);
            @NonNull
            public abstract Builder setJailbroken(boolean p0);
            @NonNull
            public abstract Builder setSimulator(boolean p0);
            @NonNull
            public abstract Device build();
        }

        /**
         * Returns an empty builder; every string field is required at build time.
         */
        public static @NonNull Builder builder() {
            return new Model_CrashAnalysisReport_Device.Builder();
        }

        @NonNull
        public abstract String getBrand();

        @NonNull
        public abstract String getModel();

        @NonNull
        public abstract String getManufacturer();

        @NonNull
        public abstract String getModelClass();

        @NonNull
        public abstract String getResolution();

        @NonNull
        public abstract String getOs();

        @NonNull
        public abstract String getVersion();

        @NonNull
        public abstract String getLanguage();

        public abstract int getCores();

        public abstract long getRam();

        public abstract long getDiskSpace();

        public abstract int getState();

        @NonNull
        public abstract int getArch();

        public abstract boolean isJailbroken();

        public abstract boolean isSimulator();
    }

    /**
     * Identity of the host app; the build, name and version are required, and the channel and
     * development platform fields may be null.
     */
    @ValueObject
    public abstract static class App {
        @ValueObject.Builder
        public abstract static class Builder {
            @NonNull
            public abstract Builder setBuild(@NonNull String p0);
            @NonNull
            public abstract Builder setName(@NonNull String p0);
            @NonNull
            public abstract Builder setVersion(@NonNull String p0);
            @NonNull
            public abstract Builder setChannel(@Nullable String p0);
            @NonNull
            public abstract Builder setDevelopmentPlatform(@Nullable String p0);
            @NonNull
            public abstract Builder setDevelopmentPlatformVersion(@Nullable String p0);
            @NonNull
            public abstract Builder setDebuggable(boolean p0);
            @NonNull
            public abstract App build();
        }

        public static @NonNull Builder builder() {
            return new Model_CrashAnalysisReport_App.Builder();
        }

        @NonNull
        public abstract String getBuild();
        @NonNull
        public abstract String getName();
        @NonNull
        public abstract String getVersion();
        @Nullable
        public abstract String getChannel();
        @Nullable
        public abstract String getDevelopmentPlatform();
        @Nullable
        public abstract String getDevelopmentPlatformVersion();

        /**
         * A primitive boolean, so it defaults to false in the builder only if the concrete builder
         * does so; set it explicitly.
         */
        public abstract boolean getDebuggable();
    }

    /**
     * Names the SDK and its version; both are required.
     */
    @ValueObject
    public abstract static class Sdk {
        @ValueObject.Builder
        public abstract static class Builder {
            @NonNull
            public abstract Builder setName(@NonNull String p0);
            @NonNull
            public abstract Builder setVersion(@NonNull String p0);
            @NonNull
            public abstract Sdk build();
        }

        public static @NonNull Builder builder() {
            return new Model_CrashAnalysisReport_Sdk.Builder();
        }

        @NonNull
        public abstract String getName();

        @NonNull
        public abstract String getVersion();
    }

    /**
     * A key and value pair of strings used for both the custom attributes and the internal keys
     * lists of Application.
     */
    @ValueObject
    public abstract static class CustomAttribute {
        @ValueObject.Builder
        public abstract static class Builder {
            @NonNull
            public abstract Builder setKey(@NonNull String p0);
            @NonNull
            public abstract Builder setValue(@NonNull String p0);
            @NonNull
            public abstract CustomAttribute build();
        }

        public static @NonNull Builder builder() {
            return new Model_CrashAnalysisReport_CustomAttribute.Builder();
        }

        @NonNull
        public abstract String getKey();

        @NonNull
        public abstract String getValue();
    }


    /**
     * A list of named files with an optional org id; Execution holds it as its NDK payload.
     */
    @ValueObject
    public abstract static class FilesPayload {
        @ValueObject.Builder
        public abstract static class Builder {
            public abstract Builder setFiles(List<File> files);
            public abstract Builder setOrgId(String orgId);
            public abstract FilesPayload build();
        }

        public static @NonNull Builder builder() {
            return new Model_CrashAnalysisReport_FilesPayload.Builder();
        }

        @NonNull
        public abstract List<File> getFiles();

        @Nullable
        public abstract String getOrgId();

        /**
         * One named file whose contents are kept as a raw byte array.
         */
        @ValueObject
        public abstract static class File {
            @ValueObject.Builder
            public abstract static class Builder {
                public abstract Builder setFilename(String filename);
                public abstract Builder setContents(byte[] contents);
                public abstract File build();
            }

            public static @NonNull Builder builder() {
                return new Model_CrashAnalysisReport_FilesPayload_File.Builder();
            }

            @NonNull
            public abstract String getFilename();

            @NonNull
            public abstract byte[] getContents();
        }
    }

    /**
     * Carrier and access strings, both nullable; withNetwork builds this only when at least one of
     * them has text.
     */
    @ValueObject
    public abstract static class Network {
        @ValueObject.Builder
        public abstract static class Builder {

            @NonNull
            public abstract Builder setCarrier(@Nullable String carrier);

            @NonNull
            public abstract Builder setAccess(@Nullable String access);

            @NonNull
            public abstract Network build();
        }

        @NonNull
        public static Builder builder() {
            return new Model_CrashAnalysisReport_Network.Builder();
        }

        @Nullable
        public abstract String getCarrier();

        @Nullable
        public abstract String getAccess();
    }

    /**
     * User id and nick, both nullable; withUser builds this only when at least one of them has
     * text.
     */
    @ValueObject
    public abstract static class User {
        @ValueObject.Builder
        public abstract static class Builder {

            @NonNull
            public abstract Builder setId(@Nullable String id);

            @NonNull
            public abstract Builder setNick(@Nullable String nick);

            @NonNull
            public abstract User build();
        }
        @NonNull
        public static Builder builder() {
            return new Model_CrashAnalysisReport_User.Builder();
        }

        @Nullable
        public abstract String getId();

        @Nullable
        public abstract String getNick();
    }

    /**
     * SOURCE retention means the compiler drops this annotation, so it does not appear in class
     * files or at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Architecture {}

}
