/*
 * Lets a java.util.Timer drive a RemotingServer: each scheduled run calls its tick method.
 */
package ZaldaRia;

import java.util.TimerTask;

class TimerTaskAdapter extends TimerTask
{
  private RemotingServer task;

  public TimerTaskAdapter(RemotingServer task)
  {
    this.task = task;
  }
  
  @Override
  public void run()
  {
    task.tick();
  }
}
