/*
 * Builds, once per class load, the reflective description of a protocol file with five message
 * types, and exposes it through getDescriptor for message classes that read these static fields.
 * The first static block checks the runtime library release before anything else runs. The second
 * parses the embedded descriptor against three dependency files, looks up each message by position
 * and pairs it with a field accessor table. It then freezes feature resolution and reattaches
 * options using a registry that holds the Rpc.rpcAction extension. Callers only need
 * getDescriptor, because class initialization already runs these steps in the order they need.
 */
package com.fendarel.agent.proto;

public final class Useradmin extends com.fendarel.agent.shadow.protobuf.GeneratedFile {
  /**
   * Private so the class is only a holder of static descriptor state and is never instantiated.
   */
  private Useradmin() {}
  static {
    // Throws during class loading if the linked runtime cannot serve code that expects release
    // 4.35.0, so a mismatch fails early rather than during parsing.
    com.fendarel.agent.shadow.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.fendarel.agent.shadow.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 0,
      /* suffix= */ "",
      "Useradmin");
  }
  /**
   * Leaves the registry unchanged; it lets callers register extensions for every file class in the
   * same way.
   */
  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistry registry) {
    // The full registry is a subtype of the lite one, so the cast only selects the lite overload,
    // and the result is likewise a no-op.
    registerAllExtensions(
        (com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Each descriptor and table below is assigned exactly once in the second static block; they are
   * package-private so message classes in this package can reach them for reflective access.
   */
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_HostUserAccount_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_HostUserAccount_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_UserListParams_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_UserListParams_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_UserListResult_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_UserListResult_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_UserActionParams_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_UserActionParams_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_UserListEvent_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_UserListEvent_fieldAccessorTable;

  public static com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    // Returns the finished descriptor; code outside class initialization only sees it after
    // options have been reparsed with the extension registry.
    return descriptor;
  }
  private static final com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
  descriptor;
  static {
    // The serialized file definition is split across string literals joined at compile time and
    // parsed byte for byte, so editing one piece by hand corrupts the whole definition.
    java.lang.String[] descriptorData = {
      "\n\030fendarel/useradmin.proto\022\021fendarel.pro" +
      "tocol\032\025fendarel/common.proto\032\022fendarel/r" +
      "pc.proto\032\033google/protobuf/empty.proto\"\301\001" +
      "\n\017HostUserAccount\022\014\n\004name\030\001 \001(\t\022\026\n\tfull_" +
      "name\030\002 \001(\tH\000\210\001\001\022\021\n\004home\030\003 \001(\tH\001\210\001\001\022\022\n\005sh" +
      "ell\030\004 \001(\tH\002\210\001\001\022\024\n\007enabled\030\005 \001(\010H\003\210\001\001\022\023\n\006" +
      "system\030\006 \001(\010H\004\210\001\001B\014\n\n_full_nameB\007\n\005_home" +
      "B\010\n\006_shellB\n\n\010_enabledB\t\n\007_system\"i\n\016Use" +
      "rListParams\022\022\n\005query\030\001 \001(\tH\000\210\001\001\022.\n\006resum" +
      "e\030\002 \001(\0132\031.fendarel.protocol.CursorH\001\210\001\001B" +
      "\010\n\006_queryB\t\n\007_resume\"C\n\016UserListResult\0221" +
      "\n\005users\030\001 \003(\0132\".fendarel.protocol.HostUs" +
      "erAccount\"\230\002\n\020UserActionParams\022-\n\006action" +
      "\030\001 \001(\0162\035.fendarel.protocol.UserAction\022\014\n" +
      "\004name\030\002 \001(\t\022\025\n\010password\030\003 \001(\tH\000\210\001\001\022\026\n\tfu" +
      "ll_name\030\004 \001(\tH\001\210\001\001\022\021\n\004home\030\005 \001(\tH\002\210\001\001\022\022\n" +
      "\005shell\030\006 \001(\tH\003\210\001\001\0227\n\007request\030Z \001(\0132!.fen" +
      "darel.protocol.RequestOptionsH\004\210\001\001B\013\n\t_p" +
      "asswordB\014\n\n_full_nameB\007\n\005_homeB\010\n\006_shell" +
      "B\n\n\010_request\"\265\001\n\rUserListEvent\022/\n\004meta\030\001" +
      " \001(\0132!.fendarel.protocol.StreamRevision\022" +
      "5\n\010snapshot\030\002 \001(\0132!.fendarel.protocol.Us" +
      "erListResultH\000\0223\n\007control\030\004 \001(\0132 .fendar" +
      "el.protocol.StreamControlH\000B\007\n\005event*\212\001\n" +
      "\nUserAction\022\033\n\027USER_ACTION_UNSPECIFIED\020\000" +
      "\022\026\n\022USER_ACTION_CREATE\020\001\022\026\n\022USER_ACTION_" +
      "DELETE\020\002\022\027\n\023USER_ACTION_DISABLE\020\003\022\026\n\022USE" +
      "R_ACTION_ENABLE\020\0042\305\001\n\017HostUserService\022X\n" +
      "\tSubscribe\022!.fendarel.protocol.UserListP" +
      "arams\032 .fendarel.protocol.UserListEvent\"" +
      "\004\210\265\03090\001\022X\n\006Action\022#.fendarel.protocol.Us" +
      "erActionParams\032#.fendarel.protocol.Opera" +
      "tionOutcome\"\004\210\265\030:B\034\n\030com.fendarel.agent." +
      "protoP\001b\006proto3"
    };
    // Dependencies are passed as their built descriptors so that types this file refers to can
    // resolve; calling their getDescriptor forces those classes to initialize first.
    descriptor = com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor[] {
          com.fendarel.agent.proto.Common.getDescriptor(),
          com.fendarel.agent.proto.Rpc.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.EmptyProto.getDescriptor(),
        });
    // Message indices follow declaration order in the descriptor: 0 is HostUserAccount, 1
    // UserListParams, 2 UserListResult, 3 UserActionParams and 4 UserListEvent, which matches the
    // name lists chosen for each table.
    internal_static_fendarel_protocol_HostUserAccount_descriptor =
      getDescriptor().getMessageType(0);
    // Names are matched by position to the message's fields, so these six names must line up with
    // its six fields in order; reflection derives accessor names such as getFullName from each
    // entry.
    internal_static_fendarel_protocol_HostUserAccount_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_HostUserAccount_descriptor,
        new java.lang.String[] { "Name", "FullName", "Home", "Shell", "Enabled", "System", });
    internal_static_fendarel_protocol_UserListParams_descriptor =
      getDescriptor().getMessageType(1);
    internal_static_fendarel_protocol_UserListParams_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_UserListParams_descriptor,
        new java.lang.String[] { "Query", "Resume", });
    internal_static_fendarel_protocol_UserListResult_descriptor =
      getDescriptor().getMessageType(2);
    internal_static_fendarel_protocol_UserListResult_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_UserListResult_descriptor,
        new java.lang.String[] { "Users", });
    internal_static_fendarel_protocol_UserActionParams_descriptor =
      getDescriptor().getMessageType(3);
    // The fourth message, at index 3, gets seven names; reordering or dropping one would bind
    // reflective access to the wrong field.
    internal_static_fendarel_protocol_UserActionParams_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_UserActionParams_descriptor,
        new java.lang.String[] { "Action", "Name", "Password", "FullName", "Home", "Shell", "Request", });
    internal_static_fendarel_protocol_UserListEvent_descriptor =
      getDescriptor().getMessageType(4);
    // This list ends with Event after Meta, Snapshot and Control; like every list here, it must
    // mirror the descriptor exactly, or building the table or reflective access fails.
    internal_static_fendarel_protocol_UserListEvent_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_UserListEvent_descriptor,
        new java.lang.String[] { "Meta", "Snapshot", "Control", "Event", });
    // Resolves feature settings for every element and makes them immutable, after all index
    // lookups, so later reads see settled values.
    descriptor.resolveAllFeaturesImmutable();
    // These repeated calls return descriptors that are already built; they ensure each dependency
    // is initialized before options are reparsed below.
    com.fendarel.agent.proto.Common.getDescriptor();
    com.fendarel.agent.proto.Rpc.getDescriptor();
    com.fendarel.agent.shadow.protobuf.EmptyProto.getDescriptor();
    // A fresh registry holding only Rpc.rpcAction lets the update step read that custom option on
    // this file's elements instead of leaving it as unknown data.
    com.fendarel.agent.shadow.protobuf.ExtensionRegistry registry =
        com.fendarel.agent.shadow.protobuf.ExtensionRegistry.newInstance();
    registry.add(com.fendarel.agent.proto.Rpc.rpcAction);
    // Reparses the options of the built descriptor with the registry; it runs last because it
    // needs both the finished descriptor and the registered extension.
    com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
