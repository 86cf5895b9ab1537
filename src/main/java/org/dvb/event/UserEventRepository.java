package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.Vector;

// This class is a set of user event
public class UserEventRepository extends RepositoryDescriptor
{
    // User events held by this repository
    private Vector userEvents;

    // The parameter is name of this repository
    public UserEventRepository(String name)
    {
        // The name is kept through setName; the vector starts empty, so getUserEvent returns a
        // zero-length array until something is added.
        setName(name);
        userEvents = new Vector();
    }

    // Add this user event
    private void addUserEventImpl(UserEvent userEvt)
    {
        // The contains check and the add run under one lock, so two threads adding the same event
        // cannot both insert it.
        synchronized(userEvents)
        {
            if ( !userEvents.contains(userEvt) )
                userEvents.addElement(userEvt);
        }
    }

    // Remove this user event
    private void removeUserEventImpl(UserEvent userEvt)
    {
        // Locked like addUserEventImpl, so a removal never interleaves with an add of the same
        // event.
        synchronized(userEvents)
        {
            if ( userEvents.contains(userEvt) )
                userEvents.remove(userEvt);
        }
    }

    // Create user event with these parameters
    private UserEvent createUserEvent(int family, int type, int code, char keyChar)
    {
        // Every stored event is rebuilt here with EventManager as source and 0 for the last two
        // arguments. Callers' own event objects are never stored.
        return new UserEvent(EventManager.getInstance(), family, type, code, keyChar, 0, 0);
    }

    // Check if this repository contains any of the user events of the given repository
    boolean contains(UserEventRepository repository)
    {
        // Works on a snapshot of the other repository. If that repository is empty, the result is
        // false.
        UserEvent[] userEventV = repository.getUserEvent();
        for ( int i = 0; i < userEventV.length; i++)
        {
            if ( userEvents.contains(userEventV[i]) )
                return true;
        }

        // None of the given user events is in this repository
        return false;
    }

    // Add KEYCHAR_EVENT into repository
    void addKeyChar(char keyChar)
    {
        // UEF_KEY_EVENT with KEY_TYPED and code 0; only the character distinguishes these entries.
        addUserEventImpl(createUserEvent(UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_TYPED, 0, keyChar));
    }

    // Add user event
    public void addUserEvent(UserEvent event)
    {
        // A null event is ignored. Only family, type, code and key char are copied into the stored
        // event.
        if ( event != null )
            addUserEventImpl(createUserEvent(event.getFamily(),
                                event.getType(), event.getCode(), event.getKeyChar()));
    }

    // Get all user events existed
    public UserEvent[] getUserEvent()
    {
        // Returns a snapshot copy taken under the lock, so later adds or removes do not change the
        // returned array.
        synchronized(userEvents)
        {
            int vectorLength = userEvents.size();
            UserEvent[] userEvent = new UserEvent[vectorLength];

            if ( vectorLength > 0 )
            {
                for ( int i = 0; i < vectorLength; i++)
                    userEvent[i] = (UserEvent) userEvents.elementAt(i);
            }

            return userEvent;
        }
    }

    // Remove user event
    public void removeUserEvent(UserEvent event)
    {
        // A null event is ignored. The lookup uses a rebuilt event, so matching depends only on
        // family, type, code and key char.
        if ( event != null )
            removeUserEventImpl(createUserEvent(event.getFamily(),
                    event.getType(), event.getCode(), event.getKeyChar()));
    }

    // Add VK_KEY_PRESSED_EVENT and VK_KEY_RELEASED_EVENT into
    // repository. Event code is key code.
    public void addKey(int keyCode)
    {
        // Each key code yields two entries, pressed then released, both with CHAR_UNDEFINED.
        // removeKey must build the same pair to match them.
        addUserEventImpl(createUserEvent(UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED, keyCode, KeyEvent.CHAR_UNDEFINED));
        addUserEventImpl(createUserEvent(UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_RELEASED, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    // Remove VK_KEY_PRESSED_EVENT and VK_KEY_RELEASED_EVENT from reposotory
    public void removeKey(int keyCode)
    {
        removeUserEventImpl(createUserEvent(UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED, keyCode, KeyEvent.CHAR_UNDEFINED));
        removeUserEventImpl(createUserEvent(UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_RELEASED, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    // Add all numberic keys to the repositories
    public void addAllNumericKeys()
    {
        addKey(KeyEvent.VK_0);
        addKey(KeyEvent.VK_1);
        addKey(KeyEvent.VK_2);
        addKey(KeyEvent.VK_3);
        addKey(KeyEvent.VK_4);
        addKey(KeyEvent.VK_5);
        addKey(KeyEvent.VK_6);
        addKey(KeyEvent.VK_7);
        addKey(KeyEvent.VK_8);
        addKey(KeyEvent.VK_9);
    }

    // Add colour keys to the repositries
    public void addAllColourKeys()
    {
        // Four consecutive key codes, each added as a pressed and released pair, so eight entries
        // in total.
        addKey(403);
        addKey(404);
        addKey(405);
        addKey(406);
    }

    // Add arrow keys to the repositries
    public void addAllArrowKeys()
    {
        addKey(KeyEvent.VK_LEFT);
        addKey(KeyEvent.VK_RIGHT);
        addKey(KeyEvent.VK_UP);
        addKey(KeyEvent.VK_DOWN);
    }

    // Remove numberic key from the repositories
    public void removeAllNumericKeys()
    {
        removeKey(KeyEvent.VK_0);
        removeKey(KeyEvent.VK_1);
        removeKey(KeyEvent.VK_2);
        removeKey(KeyEvent.VK_3);
        removeKey(KeyEvent.VK_4);
        removeKey(KeyEvent.VK_5);
        removeKey(KeyEvent.VK_6);
        removeKey(KeyEvent.VK_7);
        removeKey(KeyEvent.VK_8);
        removeKey(KeyEvent.VK_9);
    }

    // Remove colour keys from the repositories
    public void removeAllColourKeys()
    {
        // Must use the same four codes as addAllColourKeys, or entries would be left behind.
        removeKey(403);
        removeKey(404);
        removeKey(405);
        removeKey(406);
    }

    // Remove arrow keys from the repositores
    public void removeAllArrowKeys()
    {
        removeKey(KeyEvent.VK_LEFT);
        removeKey(KeyEvent.VK_RIGHT);
        removeKey(KeyEvent.VK_UP);
        removeKey(KeyEvent.VK_DOWN);
    }
}
