/*
 * One class implementing several unrelated callback interfaces, forwarding each callback to a
 * static helper so a single instance can be handed to any of those APIs. The int type passed to
 * the constructor is fixed and selects, in accept and getInterpolation, which helper handles the
 * call; the other callbacks ignore it.
 */
package aidc.uhf.pda.args_comm.nls_ble_impl;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.arch.core.util.Function;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.work.ListenableWorker;
import androidx.work.impl.model.WorkSpec;

import tasks.TaskCallback;

import java.util.List;
import java.util.Objects;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.imap.IMAP;

public final class DispatchAdapter implements ActivityResultCallback, Interpolator, CallbackToFutureAdapter.Resolver, Function, TaskCallback, FTPFileFilter, IMAP.IMAPChunkListener 
{
	public final int type;
	public DispatchAdapter(int i)
	{
	  super();
	  this.type=i;
	}
	@Override
	public boolean accept(FTPFile file)
	{
	  // Type 13 accepts any non-null file, 12 goes to FTPFileFilters.a, every other value to
	  // FTPFileFilters.b.
	  switch(type)
	  {
	    default:
	      return FTPFileFilters.b(file);
	    case 12:
	      return FTPFileFilters.a(file);
	    case 13:
	      return  Objects.nonNull(file);
	  }
	}
	@Override
	public Object apply(Object input)
	{
	  return  WorkSpec.a((List)input);
	}
	@Override
	public Object attachCompleter(CallbackToFutureAdapter.Completer completer)
	{
	  return  ListenableWorker.a(completer);
	}
	@Override
	public boolean chunkReceived(IMAP imap)
	{
	  return  IMAP.a(imap);
	}
	@Override
	public float getInterpolation(float f)
	{
	  float value;
	  // Types 1 to 6 each map to their own Transition helper; 0 and any other value go to
	  // Transition.b.
	  switch(type)
	  {
	    default:
	      value = Transition.b(f);
	      break;
	    case 6:
	      value = Transition.g(f);
	      break;
	    case 5:
	      value = Transition.c(f);
	      break;
	    case 4:
	      value = Transition.e(f);
	      break;
	    case 3:
	      value = Transition.f(f);
	      break;
	    case 2:
	      value = Transition.h(f);
	      break;
	    case 1:
	      value = Transition.a(f);
	      break;
	  }
	  return  value;
	}
	@Override
	public void onActivityResult(Object result)
	{
	  // Hands the result of the Bluetooth-enable request to NlsBleInst; the cast expects the
	  // launcher to deliver an ActivityResult.
	  NlsBleInst.onBluetoothEnableResult((ActivityResult)result);
	}
}
