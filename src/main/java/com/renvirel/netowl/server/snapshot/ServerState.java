package com.renvirel.netowl.server.snapshot;

import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.snapshot.SnapShot;
import com.renvirel.netowl.common.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Keeps SnapShots ordered by server time stamp, oldest first with the head last, plus the status
 * infos recorded per SnapShot id. getHeadSnapshot and both iterators rely on that order, which
 * only addSnapShot maintains.
 */
public class ServerState
{
    
    protected List<SnapShot> history;
    
    protected int snapShotInterval;
    
    protected int snapShotHistoryDuration;
    
    /**
     * Map the snapShotId to it's set of corresponding {@link InputEventStatusInfo}.
     */
    protected Map<Long, Set<InputEventStatusInfo>> statusInfos;
    
    protected Set<InputEventStatusInfo> latestStatusInfos;
    
    protected int modCount = 0;
    
    private static final Logger LOG = Logger.getLogger(ServerState.class.getName());
    
    public ServerState()
    {
        this.history = new ArrayList<>();
        // Defaults are 33 ms per step and 2000 ms of history, so the map is presized for 2000 / 33
        // = 60 SnapShots (integer division).
        this.snapShotInterval = 33;
        this.snapShotHistoryDuration = 2000;
        this.statusInfos = new HashMap<>(snapShotHistoryDuration / snapShotInterval);
        this.latestStatusInfos = new HashSet<>();
    }
    
    /**
     * Find SnapShot with given snap shot id.
     *
     * @param id id of the {@code SnapShot} to find.
     * @return found {@code SnapShot} or {@code null}.
     */
    public SnapShot getSnapShot(long id)
    {
        // Searches newest first, so with duplicate ids the newest match is returned.
        for (int i = history.size() - 1; i >= 0; i--)
        {
            SnapShot snapShot = history.get(i);
            if (snapShot.getId() == id)
            {
                return snapShot;
            }
        }
        return null;
    }
    
    /**
     * Returns head {@code SnapShot}, that is the most recent {@link SnapShot}
     * by {@link SnapShot#getServerTimeStamp() }
     *
     * @return head {@code SnapShot} or {@code null} if there is no head.
     */
    public SnapShot getHeadSnapshot()
    {
        if (history.isEmpty())
        {
            return null;
        }
        // The last element is the newest because addSnapShot keeps history sorted.
        return history.get(history.size() - 1);
    }
    
    /**
     * Add given {@code snapShot} to history. It will be injected at the right
     * position in the history when needed. If
     * {@code addLatestInputEventStatusInfos} is {@code true} then the latest
     * {@link InputEventStatusInfo}s not yet added to any {@link SnapShot} will
     * also be added to the given {@code snapShot} (also see
     * {@link #addInputEventStatusInfo(com.renvirel.netowl.common.input.InputEventStatusInfo) }).
     *
     * @param snapShot {@code SnapShot} to add, may currently not be in the
     * history.
     * @param addLatestInputEventStatusInfos specify that all
     * {@link InputEventStatusInfo}s added by
     * {@link #addInputEventStatusInfo(com.renvirel.netowl.common.input.InputEventStatusInfo) }
     * should be added to the {@code snapShot}.
     * @return {@code true} if added, {@code false} otherwise.
     * @throws NullArgumentException If {@code snapShot} is {@code null}.
     */
    public boolean addSnapShot(SnapShot snapShot, boolean addLatestInputEventStatusInfos)
    {
        if (snapShot == null)
        {
            throw new NullArgumentException("snapShot");
        }
        
        // Latest status infos are moved, not copied. They are cleared afterwards, so each one goes
        // to a single SnapShot. With the flag false they wait for a later call.
        if (addLatestInputEventStatusInfos && !latestStatusInfos.isEmpty())
        {   // Add latest InputEventStatusInfos (if there are any).
            snapShot.addAllInputEventAcknowledgements(latestStatusInfos);
            latestStatusInfos.clear();
        }
        
        // Find correct position
        for (int i = history.size() - 1; i >= 0; i--)
        {
            SnapShot historySnapShot = history.get(i);
            // The >= places a SnapShot with an equal time stamp after the existing ones, keeping
            // insertion order among equals. Scanning from the end makes adding a newer SnapShot a
            // single comparison.
            if (snapShot.getServerTimeStamp()
                    >= historySnapShot.getServerTimeStamp())
            {
                history.add(i + 1, snapShot);
                // discard old snapShots
                discardOldSnapShots();
                
                return true;    // stop processing
            }
        }
        // snapShot is oldest snapShot
        history.add(0, snapShot);
        // discard old snapShot
        discardOldSnapShots();
        
        // This path is reached when history is empty or snapShot is older than every entry. Such a
        // SnapShot is dropped at once if it lies more than snapShotHistoryDuration behind the
        // head. True is still returned.
        return true;
    }
    
    /**
     * Add given {@link InputEventStatusInfo} to the status infos of the
     * {@link SnapShot} it refers to, if that {@code SnapShot} is known. On
     * success it is also added to the list of latest status infos. This list
     * will be copied to the next {@link SnapShot} added by
     * {@link #addSnapShot(com.renvirel.netowl.common.snapshot.SnapShot, boolean) }
     * with the {@code addLatestInputEventStatusInfos == true} flag set.
     *
     *
     * @param eventStatusInfo {@link InputEventStatusInfo} to add
     * @return {@code true} if added, {@code false} otherwise.
     * @throws NullArgumentException If {@code eventStatusInfo} is {@code null}.
     */
    public boolean addInputEventStatusInfo(InputEventStatusInfo eventStatusInfo)
    {
        if (eventStatusInfo == null)
        {
            throw new NullArgumentException("eventStatusInfo");
        }
        
        // The map has entries only for SnapShots that already received a status info. Others are
        // looked up in history.
        Set<InputEventStatusInfo> snapShotStatusInfos = statusInfos.get(eventStatusInfo.getSnapShotId());
        boolean result = false;
        
        if (snapShotStatusInfos == null)
        {
            // Find snapShot
            for (int i = history.size() - 1; i >= 0; i--)
            {
                // An id not in history, never added or already discarded, adds nothing, and false
                // is returned.
                if (history.get(i).getId() == eventStatusInfo.getSnapShotId())
                {   // Found the snapshot
                    
                    snapShotStatusInfos = new HashSet<>();
                    statusInfos.put(eventStatusInfo.getSnapShotId(), snapShotStatusInfos);
                    
                    result = snapShotStatusInfos.add(eventStatusInfo);
                    break;
                }
            }
            /*
             * If no SnapShot was found, then no IES was added and result == false
             * will be returned to indicate failure.
             */
        }
        else
        {
            // A duplicate, by InputEventStatusInfo equality, returns false and is not added to
            // latestStatusInfos.
            result = snapShotStatusInfos.add(eventStatusInfo);
        }
        
        if (result)
        {   // Added successfully
            // Only infos accepted for a known SnapShot reach latestStatusInfos.
            latestStatusInfos.add(eventStatusInfo);
        }
        
        return result;
    }
    
    /**
     * Returns {@code Iterator} from most recent to oldest {@link SnapShot}.
     *
     * @return {@code Iterator} from most recent to oldest {@link SnapShot}.
     */
    public Iterator<SnapShot> descendingIterator()
    {
        return new DescendingIterator();
    }
    
    /**
     * Returns {@code Iterator} from given {@code snapShotId} to most recent
     * {@link SnapShot}.
     *
     * @param id id of starting {@code SnapShot}. If snapShot was not found the
     * given {@code Iterator} will be empty.
     * @return {@code Iterator} from given {@code snapShotId} to most recent
     * {@link SnapShot}. If not {@code SnapShot} was found the {@code Iterator}
     * will be empty.
     */
    public Iterator<SnapShot> iterator(long id)
    {
        return new AscendingIterator(id);
    }
    
    /**
     * Deletes snap shots from {@code history} that are older than
     * {@link #snapShotHistoryDuration}.
     */
    protected void discardOldSnapShots()
    {
        // Expired entries are collected first and removed after the loop, because removing from
        // history inside the for-each would throw ConcurrentModificationException. The callers
        // here always insert first, so head is not null.
        Collection<SnapShot> removedSnapShots = new ArrayList<>();
        // get head
        SnapShot head = getHeadSnapshot();
        
        for (SnapShot snapShot : history)
        {
            // With the default 2000 ms and the head at 10000, a SnapShot at 8000 stays (difference
            // equal, not greater) and one at 7999 goes. Its status infos are dropped as well.
            if (head.getServerTimeStamp() - snapShot.getServerTimeStamp()
                    > snapShotHistoryDuration)
            {   // snapShot expired
                removedSnapShots.add(snapShot);
                statusInfos.remove(snapShot.getId());
            }
        }
        history.removeAll(removedSnapShots);
    }
    
    /**
     * Returns the snap shot interval in milliseconds of this
     * {@code ServerState}. This is the time duration that will be simulated in
     * each step.
     *
     * @return snap shot interval in milliseconds
     */
    public int getSnapShotInterval()
    {
        return snapShotInterval;
    }
    
    /**
     * Sets the snap shot interval of this {@code ServerState}.
     *
     * @param snapShotInterval new snap shot interval in milliseconds. This will
     * be the time a {@code SnapShot} will represent based upon the last
     * {@code SnapShot} and subsequent {@link com.renvirel.netowl.common.input.InputEvent}s.
     * @throws IllegalArgumentException If {@code snapShotInterval <= 0}
     */
    public void setSnapShotInterval(int snapShotInterval)
    {
        // The value is only stored. statusInfos keeps its initial size and history is not changed.
        if(snapShotInterval <= 0){
            throw new IllegalArgumentException("snapShotInterval must be greater than 0.");
        }
        this.snapShotInterval = snapShotInterval;
    }
    
    /**
     * Returns age limit for {@code Snapshot}s to be saved in milliseconds.
     * {@code Snapshot}s that are older will be discarded.
     *
     *
     * @return age limit for {@code Snapshot}s to be saved in milliseconds.
     * {@code Snapshot}s that are older will be discarded.
     */
    public int getSnapShotHistoryDuration()
    {
        return snapShotHistoryDuration;
    }
    
    /**
     * Sets age limit for {@code Snapshot}s to be saved in milliseconds.
     * {@code Snapshot}s that are older will be discarded.
     *
     * @param snapShotHistoryDuration age limit for {@code Snapshot}s to be
     * saved in milliseconds. {@code Snapshot}s that are older will be discarded.
     * @throws IllegalArgumentException If {@code snapShotHistoryDuration <= 0}
     */
    public void setSnapShotHistoryDuration(int snapShotHistoryDuration)
    {
        if(snapShotHistoryDuration <= 0){
            throw new IllegalArgumentException("snapShotHistoryDuration must be greater than 0");
        }
        // The new limit takes effect at the next addSnapShot. SnapShots beyond it stay until then.
        this.snapShotHistoryDuration = snapShotHistoryDuration;
    }
    
    /**
     * Iterates from the SnapShot with the given id forward to the head.
     */
    private class AscendingIterator implements Iterator<SnapShot>
    {
        
        private int currentIndex;
        private int expectedModCount;
        
        public AscendingIterator(long snapShotId)
        {
            // Starting past the end makes an unknown id give an empty iterator.
            this.currentIndex = history.size();
            
            this.expectedModCount = modCount;
            
            // With duplicate ids, iteration starts at the newest match.
            for (int i = history.size() - 1; i >= 0; i--)
            {
                SnapShot snapShot = history.get(i);
                if (snapShot.getId() == snapShotId)
                {
                    currentIndex = i;
                    break;
                }
            }
        }
        
        @Override
        public boolean hasNext()
        {
            if (currentIndex < history.size())
            {
                return true;
            }
            return false;
        }
        
        @Override
        public SnapShot next()
        {
            checkForComodification();
            return history.get(currentIndex++);
        }
        
        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
        protected final void checkForComodification()
        {
            if (expectedModCount != modCount)
            {
                throw new ConcurrentModificationException();
            }
        }
    }
    
    /**
     * Iterates from the head back to the oldest SnapShot.
     */
    private class DescendingIterator implements Iterator<SnapShot>
    {
        
        private int currentIndex;
        private int expectedModCount;
        
        public DescendingIterator()
        {
            // An empty history gives -1, so hasNext is false at once.
            this.currentIndex = history.size() - 1;
            this.expectedModCount = modCount;
        }
        
        @Override
        public boolean hasNext()
        {
            if (currentIndex >= 0)
            {
                return true;
            }
            return false;
        }
        
        @Override
        public SnapShot next()
        {
            checkForComodification();
            return history.get(currentIndex--);
        }
        
        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
        protected final void checkForComodification()
        {
            if (expectedModCount != modCount)
            {
                throw new ConcurrentModificationException();
            }
        }
    }
    
    
}
