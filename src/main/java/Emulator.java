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
    // The previous writer is kept so that a failed open leaves output unchanged.
    PrintWriter temp = output;
    try {
      output = new PrintWriter(new FileOutputStream(filename));
      // The old writer is closed only if it was a redirected file, and only after the new file
      // opened, so the console wrapper is never closed.
      if (outputRedirected) {
        temp.close();
      }
      outputRedirected = true;
    }
    catch (IOException e) {
      // Only FileNotFoundException can reach here; output is put back and the exception rethrown.
      output = temp;
      throw e;
    }
  }

  /**
   * See {@link #redirectOutput(String)}.
   */
  static public void restoreOutput()
  {
    // If output is not redirected this does nothing, so System.out is never closed here.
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
    // With zero or negative cycles nothing runs; 3 runs step() three times.
    while (cycles-- > 0) {
      step();
    }
  }

  /**
   * Run the emulator for one cycle.
   */
  final public void step() throws ValidationException, MemoryException
  {
    getCpu().step();
  }

  /**
   * Set the signal generator.
   */
  final public void setSignalGenerator(SignalGeneratorFrame signalGenerator)
  {
    this.signalGenerator = signalGenerator;
  }

  public Registers registers; // CPU12 Registers
  public MemoryDevice memory; // Main memory
  public PortController ports;
  public CpuCore cpu;
  public InterruptController interrupts;
  public TimerModule timer;
  public SciController sci;

  // Signal Generator parameters
  public SignalGeneratorFrame signalGenerator = new SignalGeneratorFrame();

  /**
   * Initialize the emulator.
   */
  final public void initialize() throws MemoryException
  {
    // Register resets.
    getRegisters().resetFlags();
    
    // Controller resets.
    getInterrupts().reset();
    getTimer().reset();
    // Only initialize resets the CPU core; reset() leaves it as it is.
    getCpu().reset();
    getSci().reset();
    getAtd().reset();

    // The memory must be reset last.
    getMemory().fillRam();
    // fillRam runs only in initialize, so reset() keeps RAM contents.
    getMemory().reset();
  }

  public Emulator(MemoryDevice memory)
  {
    setUp(memory);
  }

  private final void setUp(MemoryDevice memory)
  {
    // Create and register components of the full system.
    timer = new TimerModule();
    interrupts = new InterruptController();
    this.memory = memory; // Memory
    registers = new Registers(); // Register holder
    cpu = new CpuCore(); // CPU
    sci = new SciController(); // SCI (Serial Communication Interface)
    ports = new PortController();
    atd = new ChannelSampler();
    getSci().setBaseAddress(0xC0);
    // Every component is created before any is attached, so each attach can reach the others
    // through this emulator.
    getSci().attach(this);
    getTimer().attach(this);
    getInterrupts().attach(this);
    getMemory().attach(this);
    getCpu().bind(this);
    getPorts().setMachine(this);
    getAtd().setHost(this);
    try {
      // Any exception from initialize is dropped, so a constructed emulator may not have been
      // fully reset.
      initialize();
    } catch (Exception e) {}
  }

  public Emulator()
  {
    // With no memory given, a ControllerBase serves as main memory.
    setUp(new ControllerBase());
  }

  final public SignalGeneratorFrame getSignalGenerator()
  {
    return signalGenerator;
  }

  final public SciController getSci()
  {
    return sci;
  }

  final public Registers getRegisters()
  {
    return registers;
  }

  final public MemoryDevice getMemory()
  {
    return memory;
  }

  final public PortController getPorts()
  {
    return ports;
  }

  final public InterruptController getInterrupts()
  {
    return interrupts;
  }

  final public CpuCore getCpu()
  {
    return cpu;
  }

  final public TimerModule getTimer()
  {
    return timer;
  }

  public ChannelSampler atd;

  final public ChannelSampler getAtd()
  {
    return atd;
  }

  final public void reset()
  {
    // Register resets.
    getRegisters().resetFlags();

    // Controller resets; the CPU core is left as it is.
    getInterrupts().reset();
    getTimer().reset();
    getSci().reset();
    getAtd().reset();

    // The memory must be reset last.
    getMemory().reset();
  }

}
