import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Wires together the HC12 core and peripherals.
 */
public class Emulator
{
  /**
   * Redirect the console output to the specified file.
   */
  static public void redirectOutput(String filename) throws FileNotFoundException
  {
    PrintWriter temp = output;
    try {
      output = new PrintWriter(new FileOutputStream(filename));
      if (outputRedirected) {
        temp.close();
      }
      outputRedirected = true;
    }
    catch (IOException e) {
      output = temp;
      throw e;
    }
  }

  /**
   * See {@link #redirectOutput(String)}.
   */
  static public void restoreOutput()
  {
    if (outputRedirected) {
      outputRedirected = false;
      output.close();
      output = new PrintWriter(System.out, true);
    }
  }

  static public PrintWriter output = new PrintWriter(System.out, true);
  static public boolean outputRedirected = false;

  /**
   * Run the emulator for the specified number of cycles.
   *
   * @param cycles The number of cycles to run for.
   */
  final public void stepN(int cycles) throws ValidationException, MemoryException
  {
    while (cycles-- > 0) {
      step();
    }
  }

  /**
   * Run the emulator for one cycle.
   */
  final public void step() throws ValidationException, MemoryException
  {
    getTimerManager().step();
  }

  /**
   * Set the signal generator.
   */
  final public void setConfig(SignalGeneratorFrame config)
  {
    this.config = config;
  }

  public Registers tracker; // CPU12 Registers
  public MemoryDevice host; // Main memory
  public PortController soundController;
  public CpuCore timerManager;
  public KeyboardMatrix serialManager;
  public PortRegisters storageManager;
  public SciController portController;

  // Signal Generator parameters
  public SignalGeneratorFrame config = new SignalGeneratorFrame();

  /**
   * Initialize the emulator.
   */
  final public void initialize() throws MemoryException
  {
    // Register resets.
    getTracker().resetFlags();
    
    // Controller resets.
    getSerialManager().reset();
    getStorageManager().reset();
    getTimerManager().reset();
    getPortController().reset();
    getGraphicsController().reset();

    // The memory (host) must be reset last.
    getHost().step();
    getHost().reset();
  }

  public Emulator(MemoryDevice host)
  {
    setUp(host);
  }

  private final void setUp(MemoryDevice host)
  {
    // Create and register components of the full system.
    storageManager = new PortRegisters();
    serialManager = new KeyboardMatrix();
    this.host = host; // Memory
    tracker = new Registers(); // Register holder
    timerManager = new CpuCore(); // CPU
    portController = new SciController(); // SCI (Serial Communication Interface)
    soundController = new PortController();
    graphicsController = new ChannelSampler();
    getPortController().setBaseAddress(0xC0);
    getPortController().attach(this);
    getStorageManager().attach(this);
    getSerialManager().attach(this);
    getHost().attach(this);
    getTimerManager().bind(this);
    getSoundController().setMachine(this);
    getGraphicsController().setHost(this);
    try {
      initialize();
    } catch (Exception e) {}
  }

  public Emulator()
  {
    setUp(new ControllerBase());
  }

  final public SignalGeneratorFrame getConfig()
  {
    return config;
  }

  final public SciController getPortController()
  {
    return portController;
  }

  final public Registers getTracker()
  {
    return tracker;
  }

  final public MemoryDevice getHost()
  {
    return host;
  }

  final public PortController getSoundController()
  {
    return soundController;
  }

  final public KeyboardMatrix getSerialManager()
  {
    return serialManager;
  }

  final public CpuCore getTimerManager()
  {
    return timerManager;
  }

  final public PortRegisters getStorageManager()
  {
    return storageManager;
  }

  public ChannelSampler graphicsController;

  final public ChannelSampler getGraphicsController()
  {
    return graphicsController;
  }

  final public void reset()
  {
    // Register resets.
    getTracker().resetFlags();

    // Controller resets; the CPU core is left as it is.
    getSerialManager().reset();
    getStorageManager().reset();
    getPortController().reset();
    getGraphicsController().reset();

    // The memory (host) must be reset last.
    getHost().reset();
  }

}
