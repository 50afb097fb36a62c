package com.renvirel.netowl.client.snapshot;

import com.renvirel.netowl.common.input.InputEventDescriptor;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client state holding all necessary data and logic to merge {@link SnapShot}s from the server
 * with {@link com.renvirel.netowl.common.input.InputEvent}s and scene changes from the
 * client. This class assures continuous delivery of {@link SnapShot}s according to the configurations
 * of client and server.
 */
public class ClientState {
    /**
     * Logger keyed by the simple class name.
     */
    private static final Logger logger = Logger.getLogger(ClientState.class.getSimpleName());

    /**
     * Time in ms between deliveries of {@link SnapShot}s.
     */
    private int         snapShotIntervall;

    /**
     * The time span in ms {@link com.renvirel.netowl.common.input.InputEvent}s should be saved.
     * Used for deciding for which {@link SnapShot} to predict {@link com.renvirel.netowl.common.input.InputEvent}s.
     */
    private int         inputEventHistoryDuration;

    /**
     * Maximum history size of {@link PredictedSnapShotContainer}s in ms.
     */
    private int snapShotHistoryDuration;

    /**
     * Time offset the interpolation process has to the most current {@link SnapShot}. Must not be
     * negative!
     */
    private final int   clientOffset;

    /**
     * Indicates whether the {@link ClientState} has been initialized.
     */
    private boolean     init                            = true;

    /**
     * The amount by which the local time shall be corrected this delta time step.
     */
    private int         timeCorrection                  = 0;

    /**
     * The current moment in time. Should equal or be smaller than the client's current {@link SnapShot} time stamp.
     */
    private int         currentTime;

    /**
     * (Estimated) Progress within the current {@link SnapShot} interval between 0.0 and 1.0.
     */
    private float       snapShotProgress                = 0.0f;

    /**
     * The time stamp of the next {@link SnapShot} from the server. A negative number implies, that there is no valid
     * next snap shot from the server
     */
    private long        nextSSServerTS                  = -1;

    /**
     * The (partly predicted) {@link SnapShot} that should be displayed at this time step.
     */
    private PredictedSnapShotContainer currentPredictedSnapShotContainer = null;

    /**
     * The last (partly predicted) {@link SnapShot} that has been displayed in the last update step.
     */
    private PredictedSnapShotContainer lastCurrentPSSC = null;

    /**
     * A list, ordered by server time stamp, containing info for {@link SnapShot}s received from the server.
     */
    private List<PredictedSnapShotContainer> predictedSnapShotContainerHistory = new ArrayList<>();

    /**
     * A {@link SnapShot} that is used as an initial state for the snap shot calculations.
     */
    private SnapShot fromState = null;

    /**
     * System time of the last update step
     */
    private long        lastTickTS                      = 0;

    /**
     * Update steps counted for the periodic MeanTimeDiff log; reset after 300.
     */
    private int         steps                           = 0;

    /**
     * Logged statistic only; it does not feed back into timeCorrection.
     */
    private double      meanOffset                      = 0;

    private Collection<SnapShotStepObserver> snapShotStepObservers;

    /**
     * Defaults: 33 ms interval, 1000 ms input history, 200 ms client offset, 2000 ms snapshot
     * history.
     */
    public ClientState() {
        snapShotIntervall = 33;
        inputEventHistoryDuration = 1000;
        clientOffset = 200;
        snapShotHistoryDuration = 2000;
        // Client time starts clientOffset ms behind, so update() buffers that many ms of snapshots
        // before it initializes.
        currentTime = -clientOffset;
        snapShotStepObservers = new ArrayList<>();
    }

    public ClientState(final int snapShotIntervall, final int inputEventHistoryDuration,
                       final int clientOffset, final int snapShotHistoryDuration) {
        if (snapShotIntervall <= 0)
            throw new IllegalArgumentException("'snapShotDuration' must be greater than 0, but is " + snapShotIntervall);
        if (inputEventHistoryDuration <= 0)
            throw new IllegalArgumentException("'inputEventHistoryDuration' must be greater than 0, but is " + inputEventHistoryDuration);
        if (clientOffset < 0)
            throw new IllegalArgumentException("'clientOffset' must be greater or equal to 0, but is " + clientOffset);
        if (snapShotHistoryDuration < 0)
            throw new IllegalArgumentException("'snapShotHistoryDuration' must be greater than 0, but is " + snapShotHistoryDuration);
        this.snapShotIntervall = snapShotIntervall;
        this.inputEventHistoryDuration = inputEventHistoryDuration;
        this.clientOffset = clientOffset;
        this.snapShotHistoryDuration = snapShotHistoryDuration;
        currentTime = -clientOffset;
        snapShotStepObservers = new ArrayList<>();
    }

    /**
     * Returns the index of a {@link PredictedSnapShotContainer} within the {@link #predictedSnapShotContainerHistory}
     * history.
     * @param snapShotId           The snapShotId of the {@link SnapShot} of which the index is wanted.
     * @return  The index of the {@link SnapShot}, or -1 if not found.
     */
    private int getIndexOfSS(long snapShotId) {
        // Linear scan. Fake containers have no server snapshot, so they never match an id.
        int index = 0;
        Iterator<PredictedSnapShotContainer> iter = predictedSnapShotContainerHistory.iterator();
        while (iter.hasNext()) {
            PredictedSnapShotContainer pssc = iter.next();
            if(pssc.getServerSnapShot() != null && pssc.getServerSnapShot().getId() == snapShotId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Adds a server {@link SnapShot} to the history of {@link SnapShot}s received from the server.
     * The method also gives necessary information to previously received inputEvents,
     * indicating whether they were acknowledged or not.
     * @param snapShot The received {@link SnapShot} that shall be added to the history. Must not be null.
     * @return          Successful operation?
     */
    public boolean addServerSnapShot(final SnapShot snapShot) {
        if (snapShot == null)
            throw new NullArgumentException("snapShot");

        // read input event acknowledgements
        if(snapShot.getInputEventAcknowledgements() != null) {
            // A mutable copy, so each matched acknowledgement can be removed and the scan can stop
            // once none are left.
            final Set<InputEventStatusInfo> eventStatusInfos = new HashSet<>(snapShot.getInputEventAcknowledgements());
            final ListIterator<PredictedSnapShotContainer> listIt = predictedSnapShotContainerHistory.listIterator(predictedSnapShotContainerHistory.size());

            // Walks from the newest container to the oldest. Acknowledgements whose snapshot is no
            // longer in the history are dropped without effect.
            while (listIt.hasPrevious() && !eventStatusInfos.isEmpty()) {
                final PredictedSnapShotContainer pssc = listIt.previous();
                final Iterator<InputEventStatusInfo> itEventInfo = eventStatusInfos.iterator();
                while (itEventInfo.hasNext()) {
                    final InputEventStatusInfo info = itEventInfo.next();
                    if (pssc.getServerSnapShot() != null && info.getSnapShotId() == pssc.getServerSnapShot().getId()) {
                        // found matching pssc or snapShotId

                        // get iedd from snapShot
                        final InputEventDescriptor descriptor = pssc.getInputEvent(info.getInputEventId());
                        // An event id unknown to that container is skipped, but its
                        // acknowledgement is still consumed.
                        if (descriptor != null) {
                            descriptor.setInputEventStatus(info.getInputEventStatus());
                        }
                        // Removal goes through the iterator to avoid a
                        // ConcurrentModificationException.
                        itEventInfo.remove();
                    }
                }
            }
        }

        // Finds the insertion point by scanning from the newest container, which keeps the history
        // ordered by timestamp.
        final ListIterator<PredictedSnapShotContainer> listIter = predictedSnapShotContainerHistory.listIterator(predictedSnapShotContainerHistory.size());

        while(listIter.hasPrevious()) {
            final PredictedSnapShotContainer pssc = listIter.previous();
            // A fake placeholder within 0.4 intervals (13.2 ms at 33 ms) takes the real snapshot
            // instead of a new container being inserted.
            if(pssc.isFake() && Math.abs(pssc.getTimeStamp() - snapShot.getServerTimeStamp()) < 0.4 * snapShotIntervall) {
                // found fake snapShot with time close to the new SS
                pssc.setServerSnapShot(snapShot);
                pssc.fake = false;
                logger.warning("Merged SS!");
                return true;
            }
            // The first container older than the new snapshot is its predecessor. A snapshot with
            // an equal timestamp is not older, so the new one is placed before it.
            if(pssc.getTimeStamp() < snapShot.getServerTimeStamp()) {
                // found predecessor

                if(listIter.hasPrevious()) {
                    // check predecessing SS if it is a fake SS
                    final PredictedSnapShotContainer previousPSSC = listIter.previous();
                    if(previousPSSC.isFake() && Math.abs(previousPSSC.getTimeStamp() - snapShot.getServerTimeStamp()) < 0.4 * snapShotIntervall) {
                        // predecessor is Fake SS, merge new snapShot into this snapShot
                        previousPSSC.setServerSnapShot(snapShot);
                        previousPSSC.fake = false;
                        logger.warning("Merged SS!");
                        return true;
                    }
                    // Cursor returns to just before pssc.
                    listIter.next();    // set back to presumable predecessor
                }

                // Cursor moves past pssc, so add() inserts directly after the predecessor.
                listIter.next(); // set back to presumable predecessor

                // create new SSC for new snapShot between current SSC and succeeding SSC
                PredictedSnapShotContainer newPssc = new PredictedSnapShotContainer(snapShot);
                // Relinks the chain as predecessor, new container, then the old successor. After
                // add(), next() returns the element that followed.
                pssc.setSuccessor(newPssc);
                listIter.add(newPssc);
                if(listIter.hasNext()) {
                    newPssc.setSuccessor(listIter.next());
                }
                return true;
            }
        }

        // create new SSC for new snapShot at current beginning of documented server-SS-time
        PredictedSnapShotContainer newPssc = new PredictedSnapShotContainer(snapShot);
        // This is reached with no older container, or with an empty history, so the new container
        // becomes the oldest entry.
        predictedSnapShotContainerHistory.add(0, newPssc);
        if(predictedSnapShotContainerHistory.size() > 1) {
            newPssc.setSuccessor(predictedSnapShotContainerHistory.get(1));
        }
        return true;
    }


    public PredictedSnapShotContainer getCurrentPredictedSnapShotContainer() {
        return currentPredictedSnapShotContainer;
    }

    public SnapShot getFromState() {
        return fromState;
    }

    /**
     * Updates the {@link ClientState}. After the update, there should be a valid
     * {@link #currentPredictedSnapShotContainer}, which can be drawn for the current time step.
     * A positive {@code deltaTime} triggers an interpolation of two {@link SnapShot}s and hence the speed of 'time'.
     *
     * @param deltaTime The time difference between the last and current time step.
     */
    public void update(int deltaTime) {
        // Before the first server snapshot arrives, client time does not advance at all.
        if(init && predictedSnapShotContainerHistory.isEmpty()) {
            return;
        }

        // Correction is applied only after init. The clamp stops time running backwards: a delta
        // of 16 with a correction of -20 gives 0.
        if(!init) {
            if (currentTime < 0) {
                logger.log(Level.WARNING, "Time ran backwards! Time since last SnapShot: {0}", currentTime);
            }
            deltaTime += timeCorrection; // Add potential time correction to time step
            deltaTime = Math.max(0, deltaTime); // deltaTime should never be negative
        }
        currentTime += deltaTime;

        // Initialization of ClientState
        if(init && !predictedSnapShotContainerHistory.isEmpty() && currentTime >= 0) {
            init = false;
            // Display starts at the oldest buffered container.
            currentPredictedSnapShotContainer = predictedSnapShotContainerHistory.get(0);
            fromState = currentPredictedSnapShotContainer.getServerSnapShot();
            lastTickTS = System.currentTimeMillis();

            logger.log(Level.INFO, "Starting with {0} SS in the bank.", predictedSnapShotContainerHistory.size());
        }
        else if(init) {
            return;
        }

        // Check if a new SnapShot of the server has been exceeded.
        final ListIterator<PredictedSnapShotContainer> currentIter = getCurrentPSSCListIterator();
        PredictedSnapShotContainer nextPSSC = null;
        if(currentIter.hasNext()) {
            currentIter.next();
            if(currentIter.hasNext()) {
                nextPSSC = currentIter.next();
            }
        }

        PredictedSnapShotContainer oldPSSC = null;

        // Tracks if the SnapShot has skipped step moves and starts to create new Fake SnapShots automatically
        if(nextPSSC != null
                && currentPredictedSnapShotContainer.getServerSnapShot() != null
                && nextPSSC.getServerSnapShot() != null
                && nextPSSC.getServerSnapShot().getServerTimeStamp()
                - currentPredictedSnapShotContainer.getServerSnapShot().getServerTimeStamp() < currentTime
                || (nextPSSC != null &&
                (currentPredictedSnapShotContainer.isFake() || nextPSSC.isFake()) && currentTime > snapShotIntervall)) {

            // New SnapShot exceeded/missing

            int stepCounter = 0;
            int oldCurrentTime = currentTime;
            final List<Integer> currentTimeList = new LinkedList<>();
            // Move through SnapShots
            do {
                final int diff;
                // Fake containers have no reliable spacing, so the nominal interval is used.
                if(currentPredictedSnapShotContainer.isFake() || nextPSSC.isFake()) {
                    diff  = snapShotIntervall;
                }
                else {
                    diff = (int)(nextPSSC.getTimeStamp() - currentPredictedSnapShotContainer.getTimeStamp());
                }
                currentTime -= diff;
                currentTimeList.add(diff);
                if(nextPSSC == currentPredictedSnapShotContainer) {
                    logger.warning("Impossible! SnapShots are the same!");
                }

                oldPSSC = currentPredictedSnapShotContainer;
                currentPredictedSnapShotContainer = nextPSSC;

                if (currentIter.hasNext()) {
                    nextPSSC = currentIter.next();
                } else {
                    nextPSSC = null;
                }
                stepCounter++;


            } while (nextPSSC != null &&
                    ((!currentPredictedSnapShotContainer.isFake()
                            && !nextPSSC.isFake()
                            && nextPSSC.getServerSnapShot().getServerTimeStamp()
                            - currentPredictedSnapShotContainer.getServerSnapShot().getServerTimeStamp() < currentTime)
                            || ((currentPredictedSnapShotContainer.isFake() || nextPSSC.isFake()) && currentTime > snapShotIntervall)));

            // More than one step in a single update means snapshots were passed over without being
            // displayed.
            if (stepCounter > 1) {
                StringBuilder sb = new StringBuilder();
                for (int i : currentTimeList) {
                    sb.append(i).append(", ");
                }
                logger.log(Level.WARNING, "Skipped {0} steps! CurrentTime was {1}; DiffList: {2}; CurrentFake: {3}; NextFake: {4}", new Object[]{stepCounter - 1, oldCurrentTime, sb.toString(), currentPredictedSnapShotContainer.isFake(), nextPSSC == null ? "null" : nextPSSC.isFake()});
            }

            // The history ran out with more than an interval left, so a fake container is placed at
            // the old timestamp plus the leftover time, and time restarts at 0.
            if(nextPSSC == null && currentTime > snapShotIntervall) {
                // create new fake SnapShot
                logger.warning("Created Fake SnapShot");
                oldPSSC = currentPredictedSnapShotContainer;
                currentPredictedSnapShotContainer = new PredictedSnapShotContainer(oldPSSC.getTimeStamp() + currentTime);

                currentTime = 0;
            }
        }
        // Special case for non-shifted case of missing SS at the end of currentSS
        else if(nextPSSC == null && currentTime > snapShotIntervall) {
            // create new fake SnapShot
            logger.warning("Created Fake SnapShot");
            oldPSSC = currentPredictedSnapShotContainer;
            currentPredictedSnapShotContainer = new PredictedSnapShotContainer(oldPSSC.getTimeStamp() + currentTime);

            currentTime = 0;
        }

        // Bookkeeping that runs only when the current container changed this update.
        if(oldPSSC != null) {
            // Update time and stuff on discreet step-by-step time shifts
            snapShotProgress = 0.0f;
            // Backdated by the time already spent in the new interval.
            lastTickTS = System.currentTimeMillis() - currentTime;
            if(currentTime < 0) {
                logger.log(Level.WARNING, "Time-calculation-error occured!");
                currentTime = 0;
            }

            if(nextPSSC != null) {
                if(!nextPSSC.isFake() && nextPSSC.getServerSnapShot() != null) {
                    nextSSServerTS = nextPSSC.getServerSnapShot().getServerTimeStamp();
                } else {// if nextSS is a fake SS
                    // -1 marks that there is no valid next server timestamp, so progress falls
                    // back to the nominal interval.
                    nextSSServerTS = -1;
                }
            } else {
                // A freshly created fake container becomes the tail of the history, so later
                // updates and getCurrentPSSCListIterator can find it; a container stepped onto is
                // there already.
                if(!predictedSnapShotContainerHistory.contains(currentPredictedSnapShotContainer)) {
                    predictedSnapShotContainerHistory.add(currentPredictedSnapShotContainer);
                }
                nextSSServerTS = -1;
            }

            // Observers receive server snapshots, which are null for fake containers.
            for(SnapShotStepObserver observer : snapShotStepObservers) {
                observer.nextSnapShot(oldPSSC.getServerSnapShot(), currentPredictedSnapShotContainer.getServerSnapShot());
            }

            // remove old SnapShots
            final ListIterator<PredictedSnapShotContainer> predictedIterator = predictedSnapShotContainerHistory.listIterator();
            while(predictedIterator.hasNext()) {
                final PredictedSnapShotContainer pssc = predictedIterator.next();
                if(currentPredictedSnapShotContainer.getTimeStamp() - pssc.getTimeStamp() > snapShotHistoryDuration) {
                    predictedIterator.remove();
                }
                else {
                    break;
                }
            }

            lastCurrentPSSC = currentPredictedSnapShotContainer;
        }

        // Calculate current progress within SnapShot interval
        if(nextSSServerTS >= 0 && currentPredictedSnapShotContainer.getServerSnapShot() != null && !currentPredictedSnapShotContainer.isFake()) {
            snapShotProgress = (float)currentTime / (float)(nextSSServerTS -
                    currentPredictedSnapShotContainer.getServerSnapShot().getServerTimeStamp());
        }
        else {
            snapShotProgress = (float)currentTime / (float)snapShotIntervall;
        }

        // update timeCorrection (time shifting)
        final PredictedSnapShotContainer lastReceived = predictedSnapShotContainerHistory
                .get(predictedSnapShotContainerHistory.size() - 1);
        if(!lastReceived.isFake()) {
            // If new SnapShot received
            final int timeDiff = (int)(lastReceived.getTimeStamp() - (currentPredictedSnapShotContainer.getTimeStamp() + currentTime)) - clientOffset;

            // update correction (proportional control)
            timeCorrection = (int)(timeDiff * 0.2);

            if(steps > 300) {
                logger.log(Level.WARNING, "MeanTimeDiff: {0}", meanOffset);
                steps = 0;
                meanOffset = 0;
            }
            steps++;
            meanOffset = ((meanOffset * (steps - 1) / steps) + (timeDiff * 1.0 / steps));

            // Limit the timeCorrection to 80% of the client offset in both directions
            if(timeCorrection > 0) {
                timeCorrection = Math.min(timeCorrection, (int) (clientOffset * 0.8));
            }
            else if(timeCorrection < 0) {
                timeCorrection = Math.max(timeCorrection, (int) (-clientOffset * 0.8));
            }
        }
        else {
            // no timeCorrection if latest arrived SS is a fake SS
            timeCorrection = 0;
        }
    }

    /**
     * Returns a {@link PredictedSnapShotContainer} from the history of received {@link SnapShot}s from the server.
     * @param snapShotId        The snapShotId of the searched {@link SnapShot}.
     * @return      The {@link PredictedSnapShotContainer} of the {@link SnapShot}. {@code null} if not available
     */
    public PredictedSnapShotContainer getPredictedSnapShotContainer(long snapShotId) {
        final int index = getIndexOfSS(snapShotId);
        if(index < 0) {
            return null;
        }
        return predictedSnapShotContainerHistory.get(index);
    }

    /**
     * Returns null before initialization. The current container must be in the history, otherwise
     * listIterator(-1) throws IndexOutOfBoundsException.
     */
    public ListIterator<PredictedSnapShotContainer> getCurrentPSSCListIterator() {
        if(currentPredictedSnapShotContainer == null) {
            return null;
        }
        return predictedSnapShotContainerHistory.listIterator(predictedSnapShotContainerHistory.indexOf(
                currentPredictedSnapShotContainer));
    }

    /**
     * Returns a {@link ListIterator} of the {@link #predictedSnapShotContainerHistory} positioned after the most current
     * {@link PredictedSnapShotContainer}.
     */
    public ListIterator<PredictedSnapShotContainer> getHeadPSSCListIterator() {
        // previous() on the returned iterator yields the newest container.
        return predictedSnapShotContainerHistory.listIterator(predictedSnapShotContainerHistory
                .size());
    }

    /**
     * Positioned so that next() returns the container with that id, or null if the id is not in
     * the history.
     */
    public ListIterator<PredictedSnapShotContainer> getPSSCListIterator(long snapShotId) {
        final int index = getIndexOfSS(snapShotId);
        if(index < 0) {
            return null;
        }
        return predictedSnapShotContainerHistory.listIterator(index);
    }

    /**
     * Adds an {@link InputEventDescriptor} to the {@link PredictedSnapShotContainer} of the
     * {@link SnapShot} it refers to.
     *
     * @param inputEventDescriptor  The to be added {@link InputEventDescriptor}. Must not be null.
     * @return  Returns true if the {@link InputEventDescriptor} could be added successfully.
     *          Returns false if no {@link PredictedSnapShotContainer} for the descriptor's
     *          snap shot is in the history.
     */
    public boolean addInputEvent(final InputEventDescriptor inputEventDescriptor) {
        if (inputEventDescriptor == null)
            throw new NullArgumentException("inputEventDescriptor");

        PredictedSnapShotContainer pssc = null;

            // Checks the current container first to avoid a scan; before update() has initialized
            // it, only the scan runs.
            if(currentPredictedSnapShotContainer != null && currentPredictedSnapShotContainer.getServerSnapShot() != null
                    && currentPredictedSnapShotContainer.getServerSnapShot().getId() == inputEventDescriptor.getSnapShotId()) {
                pssc = currentPredictedSnapShotContainer;
            }

            if(pssc == null) {
                // The InputEvent is not from the current SnapShot.
                pssc = getPredictedSnapShotContainer(inputEventDescriptor.getSnapShotId());
                if(pssc == null) {
                    return false;
                }
            }

            pssc.addInputEvent(inputEventDescriptor);

        return true;
    }

    public void addSnapShotStepObserver(final SnapShotStepObserver observer) {
        if(observer == null)
            throw new NullArgumentException("observer");
        snapShotStepObservers.add(observer);
    }

    public boolean removeSnapShotStepObserver(final SnapShotStepObserver observer) {
        if(observer == null)
            throw new NullArgumentException("observer");
        return snapShotStepObservers.remove(observer);
    }

    public void setSnapShotIntervall(int snapShotIntervall) {
        if (snapShotIntervall <= 0)
            throw new IllegalArgumentException("'snapShotIntervall' must be greater than 0, but is " + snapShotIntervall);
        this.snapShotIntervall = snapShotIntervall;
    }

    public void setInputEventHistoryDuration(int inputEventHistoryDuration) {
        if (inputEventHistoryDuration < 0)
            throw new IllegalArgumentException("'inputEventHistoryDuration' must not be negative, but is " + inputEventHistoryDuration);
        this.inputEventHistoryDuration = inputEventHistoryDuration;
    }

    public int getSnapShotIntervall() {
        return snapShotIntervall;
    }

    public int getInputEventHistoryDuration() {
        return inputEventHistoryDuration;
    }

    public float getSnapShotProgress() {
        return snapShotProgress;
    }
}
