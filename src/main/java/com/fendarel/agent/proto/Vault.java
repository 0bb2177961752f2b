/*
 * Builds the reflective description of a protocol file with four message types and exposes it
 * through getDescriptor, using the same two-step static setup. A runtime release check comes
 * first, then the embedded descriptor is parsed against three dependency files. Each message is
 * looked up by position and paired with an accessor table, features are frozen, and options are
 * reparsed with a registry that carries Rpc.rpcAction. All state is static and final and is set
 * once during class initialization, so the first use of any member triggers the whole sequence.
 */
package com.fendarel.agent.proto;

public final class Vault extends com.fendarel.agent.shadow.protobuf.GeneratedFile {
  /**
   * No instances are created; everything is reached through static members.
   */
  private Vault() {}
  static {
    // Fails class loading when the runtime cannot serve code that expects release 4.35.0, before
    // the descriptor below is parsed.
    com.fendarel.agent.shadow.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.fendarel.agent.shadow.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 0,
      /* suffix= */ "",
      "Vault");
  }
  /**
   * Leaves the registry unchanged; it lets every file class be registered the same way.
   */
  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistry registry) {
    // The widening cast selects the lite overload, so this overload also adds nothing.
    registerAllExtensions(
        (com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Assigned once in the second static block; package-private so message classes in this package
   * can use them for reflective access.
   */
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_VaultLookupParams_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_VaultLookupParams_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_VaultLookupResult_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_VaultLookupResult_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_VaultSubscribeParams_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_VaultSubscribeParams_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_VaultLookupEvent_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_VaultLookupEvent_fieldAccessorTable;

  public static com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    // The first static read of this class runs both static blocks in source order, so callers
    // always receive the fully built descriptor.
    return descriptor;
  }
  private static final com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
  descriptor;
  static {
    // The serialized file definition is split across string literals and parsed byte for byte, so
    // its pieces must not be edited independently.
    java.lang.String[] descriptorData = {
      "\n\024fendarel/vault.proto\022\021fendarel.protoco" +
      "l\032\025fendarel/common.proto\032\022fendarel/rpc.p" +
      "roto\032\033google/protobuf/empty.proto\":\n\021Vau" +
      "ltLookupParams\022%\n\004uuid\030\001 \001(\0132\027.fendarel." +
      "protocol.Uuid\"\324\001\n\021VaultLookupResult\022\r\n\005f" +
      "ound\030\001 \001(\010\022\024\n\007balance\030\002 \001(\001H\000\210\001\001\022\036\n\021form" +
      "atted_balance\030\003 \001(\tH\001\210\001\001\022\032\n\rcurrency_nam" +
      "e\030\004 \001(\tH\002\210\001\001\022\031\n\014economy_name\030\005 \001(\tH\003\210\001\001B" +
      "\n\n\010_balanceB\024\n\022_formatted_balanceB\020\n\016_cu" +
      "rrency_nameB\017\n\r_economy_name\"x\n\024VaultSub" +
      "scribeParams\022%\n\004uuid\030\001 \001(\0132\027.fendarel.pr" +
      "otocol.Uuid\022.\n\006resume\030\002 \001(\0132\031.fendarel.p" +
      "rotocol.CursorH\000\210\001\001B\t\n\007_resume\"\273\001\n\020Vault" +
      "LookupEvent\022/\n\004meta\030\001 \001(\0132!.fendarel.pro" +
      "tocol.StreamRevision\0228\n\010snapshot\030\002 \001(\0132$" +
      ".fendarel.protocol.VaultLookupResultH\000\0223" +
      "\n\007control\030\004 \001(\0132 .fendarel.protocol.Stre" +
      "amControlH\000B\007\n\005event2q\n\014VaultService\022a\n\t" +
      "Subscribe\022\'.fendarel.protocol.VaultSubsc" +
      "ribeParams\032#.fendarel.protocol.VaultLook" +
      "upEvent\"\004\210\265\030o0\001B\034\n\030com.fendarel.agent.pr" +
      "otoP\001b\006proto3"
    };
    // The dependency array supplies built descriptors so that referenced external types resolve;
    // their getDescriptor calls initialize those classes first.
    descriptor = com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor[] {
          com.fendarel.agent.proto.Common.getDescriptor(),
          com.fendarel.agent.proto.Rpc.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.EmptyProto.getDescriptor(),
        });
    // Positions follow declaration order: 0 is VaultLookupParams, 1 VaultLookupResult, 2
    // VaultSubscribeParams and 3 VaultLookupEvent.
    internal_static_fendarel_protocol_VaultLookupParams_descriptor =
      getDescriptor().getMessageType(0);
    internal_static_fendarel_protocol_VaultLookupParams_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_VaultLookupParams_descriptor,
        new java.lang.String[] { "Uuid", });
    internal_static_fendarel_protocol_VaultLookupResult_descriptor =
      getDescriptor().getMessageType(1);
    // Five names are matched by position to five fields; for example, the second name, Balance,
    // gives reflective accessors such as getBalance for the descriptor's second field.
    internal_static_fendarel_protocol_VaultLookupResult_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_VaultLookupResult_descriptor,
        new java.lang.String[] { "Found", "Balance", "FormattedBalance", "CurrencyName", "EconomyName", });
    internal_static_fendarel_protocol_VaultSubscribeParams_descriptor =
      getDescriptor().getMessageType(2);
    // This message reuses the Uuid name from the lookup params but gets its own table, because
    // each table is bound to a single descriptor.
    internal_static_fendarel_protocol_VaultSubscribeParams_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_VaultSubscribeParams_descriptor,
        new java.lang.String[] { "Uuid", "Resume", });
    internal_static_fendarel_protocol_VaultLookupEvent_descriptor =
      getDescriptor().getMessageType(3);
    // As in the other event message, Event follows Meta, Snapshot and Control; the list must
    // mirror the descriptor, or table setup fails.
    internal_static_fendarel_protocol_VaultLookupEvent_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_VaultLookupEvent_descriptor,
        new java.lang.String[] { "Meta", "Snapshot", "Control", "Event", });
    // Freezes feature resolution once all index lookups and accessor tables are in place.
    descriptor.resolveAllFeaturesImmutable();
    com.fendarel.agent.proto.Common.getDescriptor();
    com.fendarel.agent.proto.Rpc.getDescriptor();
    com.fendarel.agent.shadow.protobuf.EmptyProto.getDescriptor();
    // The registry holds only Rpc.rpcAction so the update step can interpret that option wherever
    // this file uses it.
    com.fendarel.agent.shadow.protobuf.ExtensionRegistry registry =
        com.fendarel.agent.shadow.protobuf.ExtensionRegistry.newInstance();
    registry.add(com.fendarel.agent.proto.Rpc.rpcAction);
    // Reparses the built descriptor's options with the registry; it comes last because it needs
    // both the finished descriptor and the registered extension.
    com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
