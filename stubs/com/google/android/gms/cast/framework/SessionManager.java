package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework's SessionManager. There is no cast device here, so there is no
 * session until a caller starts one with startSession (as choosing a device would), which tells
 * the listeners; endCurrentSession ends it and tells them too.
 */
public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentCastSession;

    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && sessionClass.isAssignableFrom(CastSession.class) && !listeners.contains(listener))
            listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession startSession(String sessionId) {
        endCurrentSession(true);
        CastSession session = new CastSession(sessionId);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
            listener.onSessionStarting(session);
        session.setConnected(true);
        currentCastSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
            listener.onSessionStarted(session, sessionId);
        return session;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentCastSession;
        if (session == null)
            return;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
            listener.onSessionEnding(session);
        session.setConnected(false);
        currentCastSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
            listener.onSessionEnded(session, 0);
    }
}
