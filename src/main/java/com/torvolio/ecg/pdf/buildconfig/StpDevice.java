/*
 * Adapts a connected BLE health device to the OhqDevice API by routing each request through the
 * wrapping device's event queue and back. Each public method checks that a connection and the
 * needed service exist, then sends a named event carrying the caller's listener. A matching
 * request handler stores that listener and starts the service call with a wrapper listener that
 * re-posts the outcome as another named event. A result handler then relays that outcome to the
 * stored listener on the device's callback handler. Service objects are looked up in the connect
 * handler and the connection is dropped in the disconnect handler; a request that cannot start is
 * answered with a failure instead of being left waiting.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.text.format.Time;

import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Remote BLE device that supports standard profile.
 *
 */
public class StpDevice implements OhqDevice {
    
    /** service provider. */
    public ServiceProvider serviceProvider;

    /** instance of disService. */
    public DisService disService = null;
    
    /** instance of ctsService. */
    public EcgStreamController ctsService = null;
    
    /** instance of basService. */
    public BleNotificationHandler basService = null;
    
    /** instance of blsService. */
    public SessionCommandSender blsService = null;
    
    /** instance of glsService. */
    public jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSession glsService = null;
    
    /** instance of plxsService. */
    public jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqSession plxsService = null;
    
    /** system ID listener. */
    public SystemIdCallback systemIdListener = null;
    
    /** listener to notify time. */
    public CtsNotifyListener notifyTimeListener = null;
    
    /** listener to set time. */
    public TimeWriteListener setTimeListener = null;
    
    /** battery level get listener. */
    public BatteryLevelListener batteryLevelListener = null;
    
    /** transfer data listener of blsService. */
    public BlsMeasurementListener blsMeasurementListener = null;

    /** transfer data listener of glsService. */
    public ProfileCallbackListener glsMeasurementListener = null;
    
    /** transfer data listener of plxsService. */
    public MeasurementListener plxsMeasurementListener = null;
    
    /** racp number of records listener. */
    public NumberOfRecordsListener racpCountListener = null;
    
    /** racp delete stored records listener. */
    public DeleteRecordsListener racpDeleteListener = null;

    /** Flag indicating that battery level notification has been received */ 
    public boolean notificationPending = false; 
    
    /** Event handler to connect GATT with remote BLE device. */
    public final EventHandler connectHandler = new EventHandler() {
        // Builds the GATT client and service provider for a new connection, then picks up each
        // profile service the remote device reports, storing it in the matching field of this
        // object.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            // The body runs only while no provider exists, so a repeated connect event keeps the
            // current services; the disconnect handler resets serviceProvider to null, which lets
            // the next connect rebuild everything.
            if (serviceProvider == null) {
                GattClient gattClient = new GattClient(device.device);
                // Connect mode 0 maps to processing value 0 and any other mode maps to 1; for
                // example mode 2 gives 1.
                int processing = (device.device.getConnectMode() == 0) ? 0 : 1;
                // The provider holds the GATT client, and every service object built below is
                // constructed from that same client.
                serviceProvider = new ServiceProvider(gattClient, processing);
                
                // A service field is set only when the remote device reports that service UUID;
                // otherwise it is forced to null, which later makes the matching public method
                // return error 11.
                if (hasService(BleUuids.ServiceUuids.DIS)) {
                    // Local alias so the lock and the lazy creation both use the same provider
                    // instance.
                    ServiceProvider provider = serviceProvider;
                    DisService service;
                    // lazily create the service inside the provider
                    synchronized (provider) {
                        // Creating under the provider's monitor means concurrent callers get one
                        // DisService per provider rather than two competing instances.
                        if (provider.disService == null) {
                            provider.disService = new DisService(provider.gattClient);
                        }
                        // Read inside the lock so the value handed out is exactly the one stored
                        // in the provider.
                        service = provider.disService;
                    }
                    disService = service;
                } else {
                    // Clearing here matters when the field still holds a service from an earlier
                    // connection, since disconnect does not reset these fields.
                    disService = null;
                }
                
                // Same lazy, locked creation as above for the service kept in ctsService, which
                // the set-time and time-notification requests depend on.
                if (hasService(BleUuids.ServiceUuids.CTS)) {
                    ServiceProvider provider = serviceProvider;
                    EcgStreamController service;
                    synchronized (provider) {
                        if (provider.ctsService == null) {
                            provider.ctsService = new EcgStreamController(provider.gattClient);
                        }
                        service = provider.ctsService;
                    }
                    ctsService = service;
                } else {
                    ctsService = null;
                }
                
                // basService serves both battery requests and is also read by checkBatteryNotify
                // to decide whether a BLS measurement is finished at disconnect.
                if (hasService(BleUuids.ServiceUuids.BAS)) {
                    ServiceProvider provider = serviceProvider;
                    BleNotificationHandler service;
                    synchronized (provider) {
                        if (provider.basService == null) {
                            provider.basService = new BleNotificationHandler(provider.gattClient);
                        }
                        service = provider.basService;
                    }
                    basService = service;
                } else {
                    basService = null;
                }
                
                // blsService must be non-null for checkBatteryNotify to do anything at disconnect.
                if (hasService(BleUuids.ServiceUuids.BLS)) {
                    ServiceProvider provider = serviceProvider;
                    SessionCommandSender service;
                    synchronized (provider) {
                        if (provider.blsService == null) {
                            provider.blsService = new SessionCommandSender(provider.gattClient);
                        }
                        service = provider.blsService;
                    }
                    blsService = service;
                } else {
                    blsService = null;
                }

                // Unlike the four services above, the GLS session comes from a provider factory
                // call on each new connection, with no lock or cache here.
                if (hasService(BleUuids.ServiceUuids.GLS)) {
                    glsService = serviceProvider.createOhqSession();
                } else {
                    glsService = null;
                }

                // Either PLXS service UUID is enough; both lead to the same session, used by the
                // measurement, record-count and delete handlers.
                if (hasService(BleUuids.ServiceUuids.PLXS_SPOT) || hasService(BleUuids.ServiceUuids.PLXS_CONTINUOUS)) {
                    plxsService = serviceProvider.createPlxsSession();
                } else {
                    plxsService = null;
                }
            }
            logKind = DebugLog.eLogKind.E;
        }
    };
    
    /** Event handler for disconnected remote BLE device. */
    public final EventHandler disconnectHandler = new EventHandler() {
        // Finishes a waiting BLS measurement if its conditions hold, then drops the provider. With
        // serviceProvider null, every public method fails with error 11 until the next connect
        // event rebuilds the services; the individual service fields keep their values until then.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            // Only posts the BLS finish onto the callback handler, so completeBlsMeasurement runs
            // after this handler has returned.
            checkBatteryNotify();
            serviceProvider = null;
            logKind = DebugLog.eLogKind.E;
        };
    };
    
    /** Event handler to register system ID listener. */
    public final EventHandler systemIdHandler = new EventHandler() {
        // Handles the system-ID request event: stores the caller's listener and asks the DIS
        // service for the value through a wrapper that turns the answer into a follow-up event.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {SystemIdCallback.class};
            // If the arguments do not match the expected types, the handler returns without
            // storing the listener, and nothing in this class answers it.
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            SystemIdCallback sourceListener = (SystemIdCallback) arg[0];
            // Stored before the request starts so systemIdResultHandler, which runs later, can
            // find it.
            systemIdListener = sourceListener;
            // The wrapper does not call the caller directly; it posts EVT_DIS_ON_GET_SYSTEM_ID so
            // systemIdResultHandler delivers the value on the callback handler.
            SystemIdCallback getListener = new SystemIdCallback() {
                @Override
                public void onSystemId(StringPayload payload, boolean success) {
                    device.postEventWithListener("EVT_DIS_ON_GET_SYSTEM_ID", payload, success);
                }
            };

            // The short-circuit skips getSystemId when no DIS service exists; that case or a false
            // return from getSystemId queues an immediate failure answer.
            if ((disService == null) || (disService.getSystemId(getListener) == false)) {
                // Posted rather than called inline so the failure reaches the listener through the
                // callback handler, the same path a normal result takes.
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (systemIdListener != null) {
                // Failure is reported with a null payload, and the listener is cleared so a late
                // result finds nothing to deliver and is only logged.
                systemIdListener.onSystemId(null, false);
                systemIdListener = null;
            } else {
                // Reached when no listener is stored; the failure is logged and not reported
                // anywhere else.
                String message = "mSystemIdGetListener is null";
                DebugLog.logInfo("[OHQ]", tag, "disGetSystemId", logKind, message);
            }
        }
    };
    
    /** Event handler for the onGetSystemId event. */
    public final EventHandler systemIdResultHandler = new EventHandler() {
        // Receives the re-posted DIS answer, a StringPayload and a Boolean, and forwards both to
        // the stored listener on the callback handler.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {StringPayload.class, Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            StringPayload systemId = (StringPayload) arg[0];
            boolean success = (Boolean) arg[1];

            // The values are captured by the lambda, so dispatch still has them when it runs after
            // this handler returns.
            device.callbackHandler.post(() -> dispatch(systemId, success));

            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param systemId instance of StringPayload
         * @param success whether system ID gets value
         */
        private void dispatch(StringPayload systemId, boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            
            // One answer per request: the listener is cleared after the call, so a second result
            // for the same request is only logged.
            if (systemIdListener != null) {
                systemIdListener.onSystemId(systemId, success);
                systemIdListener = null;
            } else {
                String message = "mSystemIdGetListener is null";
                DebugLog.logInfo("[OHQ]", tag, "disOnGetSystemId", logKind, message);
            }
        }
    };

    /** Event handler to set time to remote BLE device. */
    public final EventHandler setTimeHandler = new EventHandler() {
        // Writes a Time to the remote device through ctsService.startSync; the outcome comes back
        // as EVT_CTS_ON_SET_TIME and is handled by setTimeResultHandler.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {Time.class, TimeWriteListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            Time time = (Time) arg[0];
            TimeWriteListener sourceListener = (TimeWriteListener) arg[1];
            // Replaces any listener still waiting from an earlier set-time request, so a result
            // still pending for that request is delivered to this listener instead.
            setTimeListener = sourceListener;
            TimeWriteListener writeListener = new TimeWriteListener() {
                @Override
                public void onTimeWritten(boolean success) {
                    device.postEventWithListener("EVT_CTS_ON_SET_TIME", success);
                }
            };
            
            // Failure path when there is no service or startSync returns false: the caller gets
            // onTimeWritten(false) through dispatch.
            if ((ctsService == null) || (ctsService.startSync(time, writeListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (setTimeListener != null) {
                // Failure is reported as false and the slot is cleared, so a late result from the
                // device is only logged.
                setTimeListener.onTimeWritten(false);
                setTimeListener = null;
            } else {
                String message = "mCurrentTimeSetListener is null";
                DebugLog.logInfo("[OHQ]", tag, "ctsSetTime", logKind, message);
            }
        }
    };
    
    /** Event handler for the onSetTime event. */
    public final EventHandler setTimeResultHandler = new EventHandler() {
        // Takes the single Boolean carried by EVT_CTS_ON_SET_TIME and reports it once to the
        // waiting listener.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            boolean success = (Boolean) arg[0];
            device.callbackHandler.post(() -> dispatch(success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param success whether setting value method succeed.
         */
        private void dispatch(boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (setTimeListener != null) {
                setTimeListener.onTimeWritten(success);
                // Cleared so the next ctsSetTime starts from an empty slot and a duplicate result
                // is only logged.
                setTimeListener = null;
            } else {
                String message = "mCurrentTimeSetListener is null";
                DebugLog.logInfo("[OHQ]", tag, "ctsOnSetTime", logKind, message);
            }
        }
    };
    
    /** Event handler to request notification of current time. */
    public final EventHandler notifyTimeHandler= new EventHandler() {
        // Subscribes to time notifications through ctsService.startDataRead; the wrapper forwards
        // two kinds of callbacks, the enable outcome and each notified time, as separate events.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {CtsNotifyListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            CtsNotifyListener sourceListener = (CtsNotifyListener) arg[0];
            // This one listener serves the enable result and every later time notification, so the
            // result handlers keep it stored after their callbacks.
            notifyTimeListener = sourceListener;
            CtsNotifyListener notifyListener = new CtsNotifyListener() {
                @Override
                public void onTimeNotify(CurrentTimeInfo info, boolean success) {
                    device.postEventWithListener("EVT_CTS_ON_NOTIFY_TIME", info, success);
                }
                @Override
                public void onNotifyEnable(boolean success) {
                    device.postEventWithListener("EVT_CTS_ON_NOTIFY_ENABLE", success);
                }
            };
            
            // On failure the caller gets onNotifyEnable(false) and the listener is cleared, so no
            // time notification reaches it afterwards.
            if ((ctsService == null) || (ctsService.startDataRead(notifyListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (notifyTimeListener != null) {
                notifyTimeListener.onNotifyEnable(false);
                notifyTimeListener = null;
            } else {
                String message = "mCurrentTimeSetListener is null";
                DebugLog.logInfo("[OHQ]", tag, "ctsNotifyTime", logKind, message);
            }
        }
    };
    
    /** Event handler for the onNotifyEnable event. */
    public final EventHandler notifyEnableResultHandler = new EventHandler() {
        // Delivers the enable outcome; unlike the one-shot result handlers, it leaves
        // notifyTimeListener in place so notifications that follow still have a receiver.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            
            Class<?>[] argsType;
            argsType = new Class<?>[] {Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            boolean success = (Boolean) arg[0];
            device.callbackHandler.post(() -> dispatch(success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param success whether notify enable succeeded
         */
        private void dispatch(boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            // Not cleared even when success is false; only a later notifyTimeHandler call or its
            // failure dispatch replaces or clears it.
            if (notifyTimeListener != null) {
                notifyTimeListener.onNotifyEnable(success);
            } else {
                String message = "mCurrentTimeNotifyListener is null";
                DebugLog.logInfo("[OHQ]", tag, "ctsOnNotifyEnable", logKind, message);
            }
        }
    };
    
    /** Event handler for the onNotifyTime event. */
    public final EventHandler notifyTimeResultHandler = new EventHandler() {
        // Relays each notified CurrentTimeInfo with its success flag; it can run many times for a
        // single subscription.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {CurrentTimeInfo.class, Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            CurrentTimeInfo info = (CurrentTimeInfo) arg[0];
            boolean success = (Boolean) arg[1];
            device.callbackHandler.post(() -> dispatch(info, success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param info instance CurrentTimeInfo
         * @param success whether notify time succeeded
         */
        private void dispatch(CurrentTimeInfo info, boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            // The listener is kept after the call so the next notification reaches it too.
            if (notifyTimeListener != null) {
                notifyTimeListener.onTimeNotify(info, success);
            } else {
                String message = "mCurrentTimeNotifyListener is null";
                DebugLog.logInfo("[OHQ]", tag, "ctsOnNotifyTime", logKind, message);
            }
        }
    };
    
    /** Event handler to get battery level for BLE remote device. */
    public final EventHandler batteryLevelHandler = new EventHandler() {
        // Reads the battery level by subscribing through basService.subscribeNotify; the result
        // returns as EVT_BAS_ON_GET_BATTERY_LEVEL.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {BatteryLevelListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            BatteryLevelListener sourceListener = (BatteryLevelListener) arg[0];
            // batteryLevelListener is shared with batteryNotifyHandler, so whichever of the two
            // requests ran last receives the next battery result.
            batteryLevelListener = sourceListener;
            // Resets the flag for this request; only a successful result in
            // batteryLevelResultHandler sets it again, and checkBatteryNotify reads it at
            // disconnect.
            setNotificationPending(StpDevice.this, false);
            BatteryLevelListener getListener = new BatteryLevelListener() {
                @Override
                public void onBatteryLevel(BatteryLevel info, boolean success) {
                    // Same event name as the notify path, so both battery requests end in
                    // batteryLevelResultHandler.
                    device.postEventWithListener("EVT_BAS_ON_GET_BATTERY_LEVEL", info, success);
                }
            };

            // No battery service, or a refused subscription, leads to an immediate failure answer
            // through dispatch.
            if((basService == null) || (basService.subscribeNotify(getListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (batteryLevelListener != null) {
                // A start that fails is reported as a null level with success false, and the slot
                // is cleared.
                batteryLevelListener.onBatteryLevel(null, false);
                batteryLevelListener = null;
            } else {
                String message = "mBatteryLevelListener is null";
                DebugLog.logInfo("[OHQ]", tag, "basGetBatteryLevel", logKind, message);
            }
        }
    };
    
    /** Event handler for the onGetBatteryLevel event. */
    public final EventHandler batteryLevelResultHandler = new EventHandler() {
        // Marks a successful battery reading before relaying it, which allows checkBatteryNotify
        // to finish a waiting BLS measurement at disconnect.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {BatteryLevel.class, Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            BatteryLevel batteryLevel = (BatteryLevel) arg[0];
            boolean success = (Boolean) arg[1];
            
            // Only a success sets the flag; a failed reading leaves it unchanged.
            if (success) {
                // Set before dispatch is posted, so a disconnect handled after this handler
                // already sees the flag as true even if the listener has not run yet.
                setNotificationPending(StpDevice.this, true);
            }

            device.callbackHandler.post(() -> dispatch(batteryLevel, success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param batteryLevel instance of BatteryLevel
         * @param success whether battery level is extracted successfully
         */
        private void dispatch(BatteryLevel batteryLevel, boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (batteryLevelListener != null) {
                batteryLevelListener.onBatteryLevel(batteryLevel, success);
                // Cleared after the first result, so later notifications from the same
                // subscription are logged instead of delivered, although each success still sets
                // the pending flag.
                batteryLevelListener = null;
            } else {
                String message = "mBatteryLevelListener is null";
                DebugLog.logInfo("[OHQ]", tag, "basOnGetBatteryLevel", logKind, message);
            }
        }
    };

    /** Event handler to set notify to BAS service. */
    public final EventHandler batteryNotifyHandler = new EventHandler() {
        // Works like batteryLevelHandler except that it subscribes with subscribeIndication; it
        // shares the listener field, the pending flag and the result event.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {BatteryLevelListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            BatteryLevelListener sourceListener = (BatteryLevelListener) arg[0];
            batteryLevelListener = sourceListener;
            // Reset here too, so starting battery notifications also discards any earlier
            // successful reading as far as checkBatteryNotify is concerned.
            setNotificationPending(StpDevice.this, false);
            BatteryLevelListener getListener = new BatteryLevelListener() {
                @Override
                public void onBatteryLevel(BatteryLevel info, boolean success) {
                    device.postEventWithListener("EVT_BAS_ON_GET_BATTERY_LEVEL", info, success);
                }
            };

            // Missing service or a refused indication subscription leads to the failure dispatch
            // below.
            if((basService == null) || (basService.subscribeIndication(getListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (batteryLevelListener != null) {
                // Failure answer: null level, success false, listener cleared.
                batteryLevelListener.onBatteryLevel(null, false);
                batteryLevelListener = null;
            } else {
                String message = "mBatteryLevelListener is null";
                DebugLog.logInfo("[OHQ]", tag, "basNotifyBatteryLevel", logKind, message);
            }
        }
    };

    /** Event handler to get BLS measurement from BLE remote device. */
    public final EventHandler blsMeasurementHandler = new EventHandler() {
        // Starts a BLS transfer with blsService.start; the wrapper turns each record into
        // EVT_BLS_ON_GET_MEASUREMENT and the end of the transfer into
        // EVT_BLS_ON_FINISH_MEASUREMENT.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {BlsMeasurementListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            BlsMeasurementListener sourceListener = (BlsMeasurementListener) arg[0];
            // Held across many records until a finish result, a failed start, or
            // completeBlsMeasurement clears it.
            blsMeasurementListener = sourceListener;
            BlsMeasurementListener getListener = new BlsMeasurementListener() {

                @Override
                public void onMeasurement(BlsData data, ResultPacket packetData) {
                    device.postEventWithListener("EVT_BLS_ON_GET_MEASUREMENT", data, packetData);
                }

                @Override
                public void onFinish(boolean success) {
                    device.postEventWithListener("EVT_BLS_ON_FINISH_MEASUREMENT", success);
                }
            };

            // No BLS service or a refused start leads to the failure dispatch.
            if ((blsService == null) || (blsService.start(getListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }

        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (blsMeasurementListener != null) {
                // A transfer that cannot start is reported as finished with false and no records.
                blsMeasurementListener.onFinish(false);
                blsMeasurementListener = null;
            } else {
                String message = "mBlsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "blsGetMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler for the BLS onGetMeasurement event. */
    public final EventHandler blsMeasurementResultHandler = new EventHandler() {
        // Passes one BlsData record and its ResultPacket to the stored listener; this repeats for
        // each record of the transfer.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {BlsData.class, ResultPacket.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            BlsData bpInd = (BlsData) arg[0];
            ResultPacket packetData = (ResultPacket) arg[1];

            device.callbackHandler.post(() -> dispatch(bpInd, packetData));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param bpInd instance of BlsData
         * @param packetData packet data of the measurement
         */
        private void dispatch(BlsData bpInd, ResultPacket packetData) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            // Not cleared here, since more records or the finish callback may still arrive for the
            // same listener.
            if (blsMeasurementListener != null) {
                blsMeasurementListener.onMeasurement(bpInd, packetData);
            } else {
                String message = "mBlsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "blsOnGetMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler for the onFinishMeasurement. */
    public final EventHandler blsFinishHandler = new EventHandler() {
        // Ends the BLS transfer: reports the device's success flag and clears the listener.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            boolean success = (Boolean) arg[0];

            device.callbackHandler.post(() -> dispatch(success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param success whether finish receiving measurement data.
         */
        private void dispatch(boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (blsMeasurementListener != null) {
                blsMeasurementListener.onFinish(success);
                // After this, a finish posted by checkBatteryNotify at disconnect finds no
                // listener and does nothing.
                blsMeasurementListener = null;
            } else {
                String message = "mBlsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "blsOnFinishMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler to get GLS measurement from BLE remote device. */
    public final EventHandler glsMeasurementHandler = new EventHandler() {
        // Starts a GLS session in the given integer mode; records and the end of the session come
        // back as separate events.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {Integer.class, ProfileCallbackListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            // The mode is passed to startSession unchanged; this class does not interpret it.
            int mode = (Integer) arg[0];
            ProfileCallbackListener sourceListener = (ProfileCallbackListener) arg[1];
            glsMeasurementListener = sourceListener;
            ProfileCallbackListener getListener = new ProfileCallbackListener() {

                @Override
                public void onMeasurement(GlucoseFeature record, PacketHeader header, MeasurementContext contextInfo) {
                    device.postEventWithListener("EVT_GLS_ON_GET_MEASUREMENT", record, header, contextInfo);
                }

                @Override
                public void onFinish(boolean success) {
                    device.postEventWithListener("EVT_GLS_ON_FINISH_MEASUREMENT", success);
                }
            };

            // No GLS session or a refused start leads to the failure dispatch.
            if ((glsService == null) || (glsService.startSession(mode, getListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }

        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;

            if (glsMeasurementListener != null) {
                // A session that cannot start is reported as finished with false, and the slot is
                // cleared.
                glsMeasurementListener.onFinish(false);
                glsMeasurementListener = null;
            } else {
                String message = "mGlsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "glsGetMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler for the onGetMeasurement. */
    public final EventHandler glsMeasurementResultHandler = new EventHandler() {
        // Each GLS record arrives with its PacketHeader and MeasurementContext; all three are
        // type-checked before the casts.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {GlucoseFeature.class, PacketHeader.class, MeasurementContext.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            GlucoseFeature glsRecord = (GlucoseFeature) arg[0];
            PacketHeader packetHeader = (PacketHeader) arg[1];
            MeasurementContext contextInfo = (MeasurementContext) arg[2];

            device.callbackHandler.post(() -> dispatch(glsRecord, packetHeader, contextInfo));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param glsRecord instance of GlucoseFeature
         * @param packetHeader instance of PacketHeader
         * @param contextInfo instance of MeasurementContext
         */
        private void dispatch(GlucoseFeature glsRecord, PacketHeader packetHeader, MeasurementContext contextInfo) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            
            // The listener is kept for further records of the same session.
            if (glsMeasurementListener != null) {
                glsMeasurementListener.onMeasurement(glsRecord, packetHeader, contextInfo);
            } else {
                String message = "mGlsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "glsOnGetMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler for the onFinishMeasurement. */
    public final EventHandler glsFinishHandler = new EventHandler() {
        // Reports the end of the GLS session and frees the listener slot for the next
        // glsGetMeasurement.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            boolean success = (Boolean) arg[0];

            device.callbackHandler.post(() -> dispatch(success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param success whether finish receiving measurement data.
         */
        private void dispatch(boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (glsMeasurementListener != null) {
                glsMeasurementListener.onFinish(success);
                glsMeasurementListener = null;
            } else {
                String message = "mGlsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "glsOnFinishMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler to get number of stored records for BLE remote device. */
    public final EventHandler glsRecordCountHandler = new EventHandler() {
        // Asks the GLS session for a record count through requestMeasurement with the caller's
        // mode; the count returns as EVT_GLS_ON_GET_NUMBER_OF_STORED_RECORDS.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {Integer.class, NumberOfRecordsListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            int mode = (Integer) arg[0];
            NumberOfRecordsListener sourceListener = (NumberOfRecordsListener) arg[1];
            // racpCountListener is shared with plxsRecordCountHandler; with a GLS and a PLXS count
            // request in flight together, the listener stored last gets the first answer and the
            // other answer is only logged.
            racpCountListener = sourceListener;
            NumberOfRecordsListener numberListener = new NumberOfRecordsListener() {
                @Override
                public void onNumberOfRecords(int numOfRecords, boolean success) {
                    device.postEventWithListener("EVT_GLS_ON_GET_NUMBER_OF_STORED_RECORDS", numOfRecords, success);
                }
            };

            // No GLS session or a refused request leads to the failure dispatch.
            if ((glsService == null) || (glsService.requestMeasurement(mode, numberListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }

        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            
            if (racpCountListener != null) {
                // Failure is reported as a count of 0 with success false, so callers must check
                // the flag rather than the count.
                racpCountListener.onNumberOfRecords(0, false);
                racpCountListener = null;
            } else {
                String message = "mRacpNumberOfStoredRecordsListener is null";
                DebugLog.logInfo("[OHQ]", tag, "glsGetNumberOfStoredRecords", logKind, message);
            }
        }
    };
    
    /** Event handler for the onGetNumberOfStoredRecords event. */
    public final EventHandler glsRecordCountResultHandler = new EventHandler() {
        // Unboxes the count and flag carried by the event and delivers them once.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            
            Class<?>[] argsType = new Class<?>[] {Integer.class, Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            // The Integer is unboxed to an int here, so the lambda captures a primitive count.
            int numOfRecords = (Integer) arg[0];
            boolean success = (Boolean) arg[1];

            device.callbackHandler.post(() -> dispatch(numOfRecords, success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param numOfRecords the number of records
         * @param success whether operation success or not
         */
        private void dispatch(int numOfRecords, boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (racpCountListener != null) {
                racpCountListener.onNumberOfRecords(numOfRecords, success);
                racpCountListener = null;
            } else {
                String message = "mRacpNumberOfStoredRecordsListener is null";
                DebugLog.logInfo("[OHQ]", tag, "glsOnGetNumberOfStoredRecords", logKind, message);
            }
        }
    };
    
    /** Event handler to get PLXS measurement from BLE remote device. */
    public final EventHandler plxsMeasurementHandler = new EventHandler() {
        // Starts a PLXS transfer by calling connect on the session; header and body pairs and the
        // final outcome come back as two event types.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {MeasurementListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            MeasurementListener sourceListener = (MeasurementListener) arg[0];
            plxsMeasurementListener = sourceListener;
            MeasurementListener getListener = new MeasurementListener() {

                @Override
                public void onMeasurement(VitalDataHeader header, VitalDataBody body) {
                    device.postEventWithListener("EVT_PLXS_ON_GET_MEASUREMENT", header, body);
                }

                @Override
                public void onFinish(boolean success) {
                    device.postEventWithListener("EVT_PLXS_ON_FINISH_MEASUREMENT", success);
                }
            };

            // No PLXS session or a refused connect leads to the failure dispatch.
            if ((plxsService == null) || (plxsService.connect(getListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }

        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (plxsMeasurementListener != null) {
                // A transfer that cannot start is reported as finished with false, and the slot is
                // cleared.
                plxsMeasurementListener.onFinish(false);
                plxsMeasurementListener = null;
            } else {
                String message = "mPlxsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "plxsGetMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler for the PLXS onGetMeasurement event. */
    public final EventHandler plxsMeasurementResultHandler = new EventHandler() {
        // Forwards one VitalDataHeader and VitalDataBody pair; the listener stays stored for the
        // next pair.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {VitalDataHeader.class, VitalDataBody.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            VitalDataHeader vdInd = (VitalDataHeader) arg[0];
            VitalDataBody packetData = (VitalDataBody) arg[1];

            device.callbackHandler.post(() -> dispatch(vdInd, packetData));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param vdInd instance of VitalDataHeader
         * @param packetData instance of VitalDataBody
         */
        private void dispatch(VitalDataHeader vdInd, VitalDataBody packetData) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (plxsMeasurementListener != null) {
                plxsMeasurementListener.onMeasurement(vdInd, packetData);
            } else {
                String message = "mPlxsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "plsOnGetMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler for the onFinishMeasurement. */
    public final EventHandler plxsFinishHandler = new EventHandler() {
        // Closes the PLXS transfer: reports the flag and clears the listener.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType;
            argsType = new Class<?>[] {Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            boolean success = (Boolean) arg[0];

            device.callbackHandler.post(() -> dispatch(success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param success whether finish receiving measurement data.
         */
        private void dispatch(boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (plxsMeasurementListener != null) {
                plxsMeasurementListener.onFinish(success);
                plxsMeasurementListener = null;
            } else {
                String message = "mPlxsMeasurementListener is null";
                DebugLog.logInfo("[OHQ]", tag, "plxsOnFinishMeasurement", logKind, message);
            }
        }
    };
    
    /** Event handler to delete stored records for BLE remote device. */
    public final EventHandler plxsDeleteHandler = new EventHandler() {
        // Handles the delete request by calling abortTransfer on the PLXS session, with a wrapper
        // that re-posts the outcome as EVT_PLXS_ON_DELETE_STORED_RECORDS.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {DeleteRecordsListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            DeleteRecordsListener sourceListener = (DeleteRecordsListener) arg[0];
            racpDeleteListener = sourceListener;
            DeleteRecordsListener deleteListener = new DeleteRecordsListener() {
                @Override
                public void onDelete(boolean success) {
                    device.postEventWithListener("EVT_PLXS_ON_DELETE_STORED_RECORDS", success);
                }
            };

            // No PLXS session or a false return from abortTransfer leads to the failure dispatch.
            if ((plxsService == null) || (plxsService.abortTransfer(deleteListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }

        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            
            if (racpDeleteListener != null) {
                // Failure is answered with onDelete(false), and the listener slot is cleared.
                racpDeleteListener.onDelete(false);
                racpDeleteListener = null;
            } else {
                String message = "mRacpDeleteStoredRecordsListener is null";
                DebugLog.logInfo("[OHQ]", tag, "plxsDeleteStoredRecords", logKind, message);
            }
        }
    };

    /** Event handler for the onDeleteStoredRecords event. */
    public final EventHandler plxsDeleteResultHandler = new EventHandler() {
        // Delivers the delete outcome once and clears racpDeleteListener so a duplicate result is
        // only logged.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            
            Class<?>[] argsType = new Class<?>[] {Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            boolean success = (Boolean) arg[0];
            device.callbackHandler.post(() -> dispatch(success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param success whether operation success or not
         */
        private void dispatch(boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (racpDeleteListener != null) {
                racpDeleteListener.onDelete(success);
                racpDeleteListener = null;
            } else {
                String message = "mRacpNumberOfStoredRecordsListener is null";
                DebugLog.logInfo("[OHQ]", tag, "plxsOnDeleteStoredRecords", logKind, message);
            }
        }
    };

    /** Event handler to get number of stored records for BLE remote device. */
    public final EventHandler plxsRecordCountHandler = new EventHandler() {
        // PLXS counterpart of glsRecordCountHandler without a mode argument; it stores into the
        // same racpCountListener field.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;

            Class<?>[] argsType = new Class<?>[] {NumberOfRecordsListener.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }

            NumberOfRecordsListener sourceListener = (NumberOfRecordsListener) arg[0];
            racpCountListener = sourceListener;
            NumberOfRecordsListener numberListener = new NumberOfRecordsListener() {
                @Override
                public void onNumberOfRecords(int numOfRecords, boolean success) {
                    device.postEventWithListener("EVT_PLXS_ON_GET_NUMBER_OF_STORED_RECORDS", numOfRecords, success);
                }
            };

            // No PLXS session or a refused count request leads to the failure dispatch.
            if ((plxsService == null) || (plxsService.requestRecordCount(numberListener) == false)) {
                device.callbackHandler.post(() -> dispatch());
            }
            logKind = DebugLog.eLogKind.E;
        }

        /**
         * Event dispatcher.
         */
        private void dispatch() {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            
            if (racpCountListener != null) {
                // Same failure shape as the GLS count: 0 records with success false.
                racpCountListener.onNumberOfRecords(0, false);
                racpCountListener = null;
            } else {
                String message = "mRacpNumberOfStoredRecordsListener is null";
                DebugLog.logInfo("[OHQ]", tag, "plxsGetNumberOfStoredRecords", logKind, message);
            }
        }
    };
    
    /** Event handler for the onGetNumberOfStoredRecords event. */
    public final EventHandler plxsRecordCountResultHandler = new EventHandler() {
        // Relays the PLXS record count and flag once, then clears the shared count listener.
        @Override
        public void handle(Object eventSource, Object... arg) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
            
            Class<?>[] argsType = new Class<?>[] {Integer.class, Boolean.class};
            boolean isValid = StateMachine.matchesTypes(argsType, arg);
            if (isValid == false) {
                return;
            }
            
            int numOfRecords = (Integer) arg[0];
            boolean success = (Boolean) arg[1];

            device.callbackHandler.post(() -> dispatch(numOfRecords, success));
            logKind = DebugLog.eLogKind.E;
        }
        
        /**
         * Event dispatcher.
         * @param numOfRecords the number of records
         * @param success whether operation success or not
         */
        private void dispatch(int numOfRecords, boolean success) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            if (racpCountListener != null) {
                racpCountListener.onNumberOfRecords(numOfRecords, success);
                racpCountListener = null;
            } else {
                String message = "mRacpNumberOfStoredRecordsListener is null";
                DebugLog.logInfo("[OHQ]", tag, "plxsOnGetNumberOfStoredRecords", logKind, message);
            }
        }
    };
    
    /** tag name for logging */
    public final String tag;
    
    /** wrapper BLE device. */
    public final OhqBleDevice device;

    /**
     * @param device BLE device that supports Standard Profile.
     */
    public StpDevice(OhqBleDevice device) {
        // The tag embeds the device address, so an address A gives "OHQBleStpDevice(A)" and log
        // lines from several devices can be told apart.
        StringBuilder builder = new StringBuilder("OHQBleStpDevice(");
        builder.append(device.getAddress());
        builder.append(")");
        tag = builder.toString();
        // Every handler and public method reaches the remote device, the event queue and the
        // callback handler through this reference.
        this.device = device;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode plxsDeleteStoredRecords(DeleteRecordsListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        // Starts as success code 0; only the two checks below replace it.
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        // The do/while(false) block lets break jump to the single return after the first failed
        // check.
        do {
            // Error 11 when not connected or when the PLXS service was absent at connect time; no
            // event is sent in that case.
            if ((serviceProvider == null) || (plxsService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "plxsDeleteStoredRecords", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.plsxDeleteStoredRecords");
                break;
            }
            
            // The send only reports whether the event could be handled; the delete outcome reaches
            // the listener later through plxsDeleteResultHandler or the failure dispatch.
            Boolean callback = device.sendEventWithListener("EVT_PLXS_DELETE_STORED_RECORDS", listener);
            // Error 12 when the send reports false; this method does not call the listener in
            // either case.
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.plsxDeleteStoredRecords");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode glsGetNumberOfStoredRecords(int mode, NumberOfRecordsListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when the device did not report the GLS service.
            if ((serviceProvider == null) || (glsService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "glsGetNumberOfStoredRecords", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.glsGetNumberOfStoredRecords");
                break;
            }
            
            // The mode and listener travel as event arguments in the order glsRecordCountHandler
            // type-checks them: the boxed Integer first, then the listener.
            Boolean callback = device.sendEventWithListener("EVT_GLS_GET_NUMBER_OF_STORED_RECORDS", mode, listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.glsGetNumberOfStoredRecords");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode ctsSetTime(Time time, TimeWriteListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        
        // Used for logging only: Time.month is zero-based, so adding 1 prints January as 1, and
        // weekDay 0 (Sunday) is printed as 7; a Sunday in March logs month 3 and weekday 7.
        Object[] object = new Object[] {time.year, "/", (time.month + 1), "/", time.monthDay, " ", time.hour, ":", time.minute, ":",
                                        time.second, " ", (time.weekDay != 0) ? time.weekDay : 7};
        // The log happens before the service check, so the requested time is logged even when the
        // call then fails with error 11.
        DebugLog.logVerbose("[OHQ]", tag, "ctsSetTime", DebugLog.eLogKind.M, object);
        
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when no CTS service was found at connect time.
            if ((serviceProvider == null) || (ctsService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "ctsSetTime", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.ctsSetTime");
                break;
            }
            
            // The time and listener are sent in the order setTimeHandler type-checks them: the
            // Time first, then the TimeWriteListener.
            Boolean callback = device.sendEventWithListener("EVT_CTS_SET_TIME", time, listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.ctsSetTime");
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode disGetSystemId(SystemIdCallback listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when no DIS service was found at connect time.
            if ((serviceProvider == null) || (disService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "disGetSystemId", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.disGetSystemId");
                break;
            }
            
            // The event is handled by systemIdHandler; the system ID itself arrives later on the
            // listener.
            Boolean callback = device.sendEventWithListener("EVT_DIS_GET_SYSTEM_ID", listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.disGetSystemId");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode plxsGetMeasurement(MeasurementListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when neither PLXS service was found at connect time.
            if ((serviceProvider == null) || (plxsService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "plxsGetMeasurement", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.plxsGetMeasurement");
                break;
            }
            
            // A success code means only that the event was handled; records and the finish flag
            // arrive on the listener afterwards.
            Boolean callback = device.sendEventWithListener("EVT_PLXS_GET_MEASUREMENT", listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.plxsGetMeasurement");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode ctsNotifyTime(CtsNotifyListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when no CTS service was found at connect time.
            if ((serviceProvider == null) || (ctsService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "ctsNotifyTime", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.ctsNotifyTime");
                break;
            }
            
            // Handled by notifyTimeHandler; the listener then receives the enable outcome and any
            // notified times.
            Boolean callback = device.sendEventWithListener("EVT_CTS_NOTIFY_TIME", listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.ctsNotifyTime");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode basNotifyBatteryLevel(BatteryLevelListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when no battery service was found at connect time.
            if ((serviceProvider == null) || (basService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "basNotifyBatteryLevel", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.basNotifyBatteryLevel");
                break;
            }
            
            // Routed to batteryNotifyHandler, which clears notificationPending before subscribing
            // with indications.
            Boolean callback = device.sendEventWithListener("EVT_BAS_NOTIFY_BATTERY_LEVEL", listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.basNotifyBatteryLevel");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode basGetBatteryLevel(BatteryLevelListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Same battery-service check as basNotifyBatteryLevel.
            if ((serviceProvider == null) || (basService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "basGetBatteryLevel", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.basGetBatteryLevel");
                break;
            }
            
            // Routed to batteryLevelHandler, which also clears notificationPending before
            // subscribing.
            Boolean callback = device.sendEventWithListener("EVT_BAS_GET_BATTERY_LEVEL", listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.basGetBatteryLevel");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode glsGetMeasurement(int mode, ProfileCallbackListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when no GLS service was found at connect time.
            if ((serviceProvider == null) || (glsService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "glsGetMeasurement", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.glsGetMeasurement");
                break;
            }
            
            // The mode is boxed and sent ahead of the listener, matching what
            // glsMeasurementHandler expects.
            Boolean callback = device.sendEventWithListener("EVT_GLS_GET_MEASUREMENT", mode, listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.glsGetMeasurement");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode plxsGetNumberOfStoredRecords(NumberOfRecordsListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when neither PLXS service was found at connect time.
            if ((serviceProvider == null) || (plxsService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "plxsGetNumberOfStoredRecords", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.plxsGetNumberOfStoredRecords");
                break;
            }
            
            // Handled by plxsRecordCountHandler, which shares its listener slot with the GLS count
            // request.
            Boolean callback = device.sendEventWithListener("EVT_PLXS_GET_NUMBER_OF_STORED_RECORDS", listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.plxsGetNumberOfStoredRecords");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode blsGetMeasurement(BlsMeasurementListener listener) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode result = ResponseResultFactory.success(0);
        do {
            // Error 11 when not connected or when no BLS service was found at connect time.
            if ((serviceProvider == null) || (blsService == null)) {
                logKind = DebugLog.eLogKind.M;
                DebugLog.logDebug("[OHQ]", "OHQBleStpDevice", "blsGetMeasurement", logKind, "not have the service.");
                result = ResponseResultFactory.error(11, "NotHaveService OHQBleStpDevice.blsGetMeasurement");
                break;
            }
            
            // A success code means only that the event was handled; records and the finish flag
            // arrive on the listener afterwards, and a disconnect can end the transfer through
            // checkBatteryNotify.
            Boolean callback = device.sendEventWithListener("EVT_BLS_GET_MEASUREMENT", listener);
            if (callback.booleanValue() == false) {
                result = ResponseResultFactory.error(12, "EventCannotCall OHQBleStpDevice.blsGetMeasurement");
                logKind = DebugLog.eLogKind.M;
            }
            
            logKind = DebugLog.eLogKind.E;
        } while (false);
        return result;
    }

    /**
     * Finishes the pending BLS measurement when no battery level notification
     * is expected or one has already been received.
     */
    public final void checkBatteryNotify() {
        // Without a BLS service there is no measurement to finish.
        if (blsService == null) {
            return;
        }
        
        // Finishes when the device has no battery service, or when a battery reading has succeeded
        // since the last battery request; with basService present and the flag false, the BLS
        // listener keeps waiting.
        if ((basService == null) || (notificationPending)) {
            // Posted, so completeBlsMeasurement runs later on the callback handler and reads the
            // listener field at that time.
            device.callbackHandler.post(() -> completeBlsMeasurement());
        }
    }
    
    /**
     * Sets whether or not a notification has been received for battery 
     * level measurements
     * @param device - device whose flag is set
     * @param value - True if a notification has been received 
     * @return value
     */
    public static boolean setNotificationPending(StpDevice device, boolean value) {
        // Static and writes through the given instance; the handlers here pass StpDevice.this.
        device.notificationPending = value;
        // Returns the value written so the call can be used in an expression; the handlers here
        // ignore the result.
        return value;
    };
    
    /**
     * Reports a successful finish to the BLS measurement listener and clears it.
     */
    private void completeBlsMeasurement() {
        // Copied to a local so the null check and the call use the same reference.
        BlsMeasurementListener callback = blsMeasurementListener;
        if (callback != null) {
            // Reported as success true, whether or not any records arrived before the finish.
            callback.onFinish(true);
            // Cleared so a finish event that still arrives from the device is only logged.
            blsMeasurementListener = null;
        }
    }
    
    /**
     * Find whether a service UUID is present.
     * @param serviceUuid UUID of the service being search
     * @return true if a service UUID is present; false otherwise
     */
    public final boolean hasService(UUID serviceUuid) {
        // Defaults to present; only a null or empty lookup result changes it to false.
        boolean result = true;

        // getServices takes an array of UUIDs, so a one-element array asks about just this
        // service.
        UUID[] uuid = {serviceUuid};
        BleService[] serviceList = device.device.getServices(uuid);
        // Any non-empty array counts as present; its entries are not inspected.
        if ((serviceList == null) || (serviceList.length <= 0)) {
            DebugLog.eLogKind logKind = DebugLog.eLogKind.M;
            String message = "not has service UUID(";
            String uuidMessage = serviceUuid.toString();
            Object[] object = new Object[] {message, uuidMessage, ")."};
            // The missing UUID is logged at verbose level under this device's tag before false is
            // returned.
            DebugLog.logVerbose("[OHQ]", tag, "hasService", logKind, object);
            result = false;
        }
        return result;
    }
}
