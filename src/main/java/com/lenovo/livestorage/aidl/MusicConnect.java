/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.lenovo.livestorage.aidl;
/**
 * The binder interface between MusicServiceManager and MusicService. The committed
 * src/main/java/com/lenovo/livestorage/aidl/MusicConnect.java is aidl's output for this file
 * (aidl --lang=java -Isrc/main/aidl -o src/main/java this file).
 */
public interface MusicConnect extends android.os.IInterface
{
  /** Default implementation for MusicConnect. */
  public static class Default implements com.lenovo.livestorage.aidl.MusicConnect
  {
    /**
     * Each method here does nothing; an instance can be given to Stub.setDefaultImpl, and a Proxy
     * whose transact returns false then falls back to it instead of reading the reply.
     */
    @Override public void refreshMusicList(int position, java.util.List<com.lenovo.livestorage.server.bean.FileInfo> musicFileList) throws android.os.RemoteException
    {
    }
    /**
     * Returns null rather than an empty list, so a caller that reaches this fallback must handle a
     * missing list.
     */
    @Override public java.util.List<com.lenovo.livestorage.server.bean.FileInfo> getFileList() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void play(int position) throws android.os.RemoteException
    {
    }
    @Override public void pause() throws android.os.RemoteException
    {
    }
    @Override public void rePlay() throws android.os.RemoteException
    {
    }
    @Override public void stop() throws android.os.RemoteException
    {
    }
    @Override public void playNext() throws android.os.RemoteException
    {
    }
    @Override public void playPre() throws android.os.RemoteException
    {
    }
    @Override public void seekTo(int rate) throws android.os.RemoteException
    {
    }
    /**
     * Position and duration both fall back to 0L, so a percent worked out from them needs a guard
     * against the zero duration.
     */
    @Override public long getCurPosition() throws android.os.RemoteException
    {
      return 0L;
    }
    @Override public long getDuration() throws android.os.RemoteException
    {
      return 0L;
    }
    /**
     * State, mode and index all report 0; nothing here tracks playback.
     */
    @Override public int getPlayState() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public int getPlayMode() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public int getPlayIndex() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void setPlayMode(int playMode) throws android.os.RemoteException
    {
    }
    /**
     * Gives null, the same result a remote service produces by writing the 0 flag.
     */
    @Override public com.lenovo.livestorage.server.bean.FileInfo getCurFileInfo() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void remove(com.lenovo.livestorage.server.bean.FileInfo fileInfo) throws android.os.RemoteException
    {
    }
    /**
     * Has no binder of its own, so asBinder gives null.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.lenovo.livestorage.aidl.MusicConnect
  {
    /**
     * Interface token that each Proxy call writes first and that enforceInterface checks; both
     * sides must use the same string, or the service rejects the call.
     */
    private static final java.lang.String DESCRIPTOR = "com.lenovo.livestorage.aidl.MusicConnect";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process returns
      // it.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.lenovo.livestorage.aidl.MusicConnect interface,
     * generating a proxy if needed.
     */
    public static com.lenovo.livestorage.aidl.MusicConnect asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface rather than a Proxy.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process, the Stub itself comes back, so calls go straight to it with no Parcel
      // in between.
      if (((iin!=null)&&(iin instanceof com.lenovo.livestorage.aidl.MusicConnect))) {
        return ((com.lenovo.livestorage.aidl.MusicConnect)iin);
      }
      // Otherwise the binder belongs to another process, and each call is wrapped into a
      // transaction.
      return new com.lenovo.livestorage.aidl.MusicConnect.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is itself the binder that clients receive.
      return this;
    }
    /**
     * Service side of each call: code picks the method, the arguments are read from data in the
     * order that Proxy wrote them, and the status and result go into reply.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers with the descriptor without checking a token, so a client can ask which
        // interface the binder serves.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_refreshMusicList:
        {
          // Reads the token that Proxy wrote ahead of the arguments; it must come first, because
          // the arguments lie after it in the parcel.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.util.List<com.lenovo.livestorage.server.bean.FileInfo> _arg1;
          // The list is rebuilt with FileInfo.CREATOR; a null list sent by writeTypedList arrives
          // as null.
          _arg1 = data.createTypedArrayList(com.lenovo.livestorage.server.bean.FileInfo.CREATOR);
          this.refreshMusicList(_arg0, _arg1);
          // The status header goes first, because Proxy reads it with readException before any
          // result.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getFileList:
        {
          data.enforceInterface(descriptor);
          // The service's list is written after the status header, in the form that Proxy's
          // createTypedArrayList reads.
          java.util.List<com.lenovo.livestorage.server.bean.FileInfo> _result = this.getFileList();
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_play:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          // The index is passed on exactly as read; no range check happens at this layer.
          this.play(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_pause:
        {
          data.enforceInterface(descriptor);
          // Calls without arguments read only the token before dispatching.
          this.pause();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_rePlay:
        {
          data.enforceInterface(descriptor);
          this.rePlay();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stop:
        {
          data.enforceInterface(descriptor);
          this.stop();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_playNext:
        {
          data.enforceInterface(descriptor);
          this.playNext();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_playPre:
        {
          data.enforceInterface(descriptor);
          this.playPre();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_seekTo:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          // The rate is handed on unchanged; any clamping is left to the service's seekTo.
          this.seekTo(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getCurPosition:
        {
          data.enforceInterface(descriptor);
          long _result = this.getCurPosition();
          reply.writeNoException();
          // writeLong here pairs with readLong in Proxy.getCurPosition.
          reply.writeLong(_result);
          return true;
        }
        case TRANSACTION_getDuration:
        {
          data.enforceInterface(descriptor);
          long _result = this.getDuration();
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
        case TRANSACTION_getPlayState:
        {
          data.enforceInterface(descriptor);
          int _result = this.getPlayState();
          reply.writeNoException();
          // Play state, mode and index each go back as one int after the status header.
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getPlayMode:
        {
          data.enforceInterface(descriptor);
          int _result = this.getPlayMode();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getPlayIndex:
        {
          data.enforceInterface(descriptor);
          int _result = this.getPlayIndex();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setPlayMode:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.setPlayMode(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getCurFileInfo:
        {
          data.enforceInterface(descriptor);
          com.lenovo.livestorage.server.bean.FileInfo _result = this.getCurFileInfo();
          reply.writeNoException();
          // A 1 or 0 flag ahead of the FileInfo tells Proxy whether to read one, so a null result
          // travels as a bare 0.
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE marks this write as a return value, not an argument.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_remove:
        {
          data.enforceInterface(descriptor);
          com.lenovo.livestorage.server.bean.FileInfo _arg0;
          // Mirrors Proxy.remove: a 0 flag means the caller passed null, and nothing follows it.
          if ((0!=data.readInt())) {
            _arg0 = com.lenovo.livestorage.server.bean.FileInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          // remove may receive null here.
          this.remove(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes not listed above go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client side of a remote binder: each method packs the token and the arguments into a Parcel,
     * waits in transact for the reply, then reads the reply in the order onTransact wrote it.
     */
    private static class Proxy implements com.lenovo.livestorage.aidl.MusicConnect
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Returns the wrapped remote binder, not this Proxy.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        // Same token that each call writes first.
        return DESCRIPTOR;
      }
      @Override public void refreshMusicList(int position, java.util.List<com.lenovo.livestorage.server.bean.FileInfo> musicFileList) throws android.os.RemoteException
      {
        // Both parcels come from Parcel's pool and are recycled in finally, even when transact or
        // readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token goes first, ahead of every argument, for enforceInterface to check.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(position);
          // writeTypedList accepts a null list, and the service then receives null.
          _data.writeTypedList(musicFileList);
          // Flags 0 means a two-way call: transact waits until the service has written its reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_refreshMusicList, _data, _reply, 0);
          // transact returns false when the code was not handled; only then, and only if a default
          // is installed, does the call go to that default, skipping the reply.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().refreshMusicList(position, musicFileList);
            return;
          }
          // Rethrows an exception that the service wrote into the reply; when the status is clean
          // it returns and the call is done.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.util.List<com.lenovo.livestorage.server.bean.FileInfo> getFileList() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<com.lenovo.livestorage.server.bean.FileInfo> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getFileList, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // Returning from inside try still runs the finally, so the parcels are recycled on
            // this path too.
            return getDefaultImpl().getFileList();
          }
          _reply.readException();
          // The result is read only after readException, because the status header sits ahead of
          // it.
          _result = _reply.createTypedArrayList(com.lenovo.livestorage.server.bean.FileInfo.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        // The list was fully built before recycling, so freeing the parcels does not affect it.
        return _result;
      }
      @Override public void play(int position) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The index goes as one int, after the token.
          _data.writeInt(position);
          boolean _status = mRemote.transact(Stub.TRANSACTION_play, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().play(position);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void pause() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Calls without arguments send only the token.
          boolean _status = mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().pause();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void rePlay() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_rePlay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().rePlay();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stop() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stop();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void playNext() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_playNext, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().playNext();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void playPre() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_playPre, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().playPre();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void seekTo(int rate) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The rate is sent unchanged, and the service reads it back with readInt.
          _data.writeInt(rate);
          boolean _status = mRemote.transact(Stub.TRANSACTION_seekTo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().seekTo(rate);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public long getCurPosition() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCurPosition, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCurPosition();
          }
          _reply.readException();
          // readLong pairs with the service's writeLong for the same call.
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public long getDuration() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDuration, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDuration();
          }
          _reply.readException();
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getPlayState() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPlayState, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPlayState();
          }
          _reply.readException();
          // An int result is read after the status header, just like mode and index below.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getPlayMode() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPlayMode, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPlayMode();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getPlayIndex() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPlayIndex, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPlayIndex();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setPlayMode(int playMode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(playMode);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setPlayMode, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setPlayMode(playMode);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public com.lenovo.livestorage.server.bean.FileInfo getCurFileInfo() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.lenovo.livestorage.server.bean.FileInfo _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCurFileInfo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getCurFileInfo();
          }
          _reply.readException();
          // A 0 flag means the service had no current file and wrote nothing more.
          if ((0!=_reply.readInt())) {
            _result = com.lenovo.livestorage.server.bean.FileInfo.CREATOR.createFromParcel(_reply);
          }
          else {
            // Null here reflects the service's answer, not a failure; failures throw from
            // readException above.
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void remove(com.lenovo.livestorage.server.bean.FileInfo fileInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null fileInfo is sent as a bare 0 with no body.
          if ((fileInfo!=null)) {
            _data.writeInt(1);
            // Flags 0, because this is an argument, not a return value.
            fileInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_remove, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().remove(fileInfo);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * One static default, shared by every Proxy in the process.
       */
      public static com.lenovo.livestorage.aidl.MusicConnect sDefaultImpl;
    }
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in declaration order; the code alone picks the
     * method, so both ends must use the same numbering.
     */
    static final int TRANSACTION_refreshMusicList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getFileList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_play = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_rePlay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_playNext = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_playPre = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_seekTo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getCurPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_getDuration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_getPlayState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_getPlayMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_getPlayIndex = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_setPlayMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_getCurFileInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_remove = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    /**
     * The first non-null impl wins; later calls return false and change nothing, and null is
     * refused.
     */
    public static boolean setDefaultImpl(com.lenovo.livestorage.aidl.MusicConnect impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.lenovo.livestorage.aidl.MusicConnect getDefaultImpl() {
      // Null until setDefaultImpl succeeds, so Proxy's fallback stays off until then.
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Methods called through a Proxy throw RemoteException when the transaction fails, for instance
   * when the service's process has died.
   */
  public void refreshMusicList(int position, java.util.List<com.lenovo.livestorage.server.bean.FileInfo> musicFileList) throws android.os.RemoteException;
  public java.util.List<com.lenovo.livestorage.server.bean.FileInfo> getFileList() throws android.os.RemoteException;
  public void play(int position) throws android.os.RemoteException;
  public void pause() throws android.os.RemoteException;
  public void rePlay() throws android.os.RemoteException;
  public void stop() throws android.os.RemoteException;
  public void playNext() throws android.os.RemoteException;
  public void playPre() throws android.os.RemoteException;
  /**
   * rate is one int and is passed on without conversion.
   */
  public void seekTo(int rate) throws android.os.RemoteException;
  public long getCurPosition() throws android.os.RemoteException;
  public long getDuration() throws android.os.RemoteException;
  public int getPlayState() throws android.os.RemoteException;
  public int getPlayMode() throws android.os.RemoteException;
  public int getPlayIndex() throws android.os.RemoteException;
  public void setPlayMode(int playMode) throws android.os.RemoteException;
  /**
   * May return null when there is no current file.
   */
  public com.lenovo.livestorage.server.bean.FileInfo getCurFileInfo() throws android.os.RemoteException;
  public void remove(com.lenovo.livestorage.server.bean.FileInfo fileInfo) throws android.os.RemoteException;
}
