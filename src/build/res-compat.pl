#!/usr/bin/perl
# usage: res-compat.pl FRAMEWORK-ATTRS.txt RES-DIR
# Rewrites an unpacked AAR's res/ in place into what Debian's aapt (v1, framework API 29) accepts.
use strict;
use warnings;

my ($known_file, $res) = @ARGV;
my %known;
open(my $kf, '<', $known_file) or die "$known_file: $!";
while (<$kf>) { chomp; $known{$_} = 1 }
close $kf;

# 1. folders for API levels above 29 (values-v31, color-night-v31, ...) are dropped
opendir(my $dh, $res) or die "$res: $!";
for my $e (readdir $dh) {
  system('rm', '-rf', "$res/$e") if $e =~ /-v(\d+)$/ && $1 > 29;
}
closedir $dh;

my @files;
sub walk {
  my $d = shift;
  opendir(my $h, $d) or die "$d: $!";
  for my $e (grep { !/^\.\.?$/ } readdir $h) {
    next if $e =~ /^raw/;    # res/raw* is copied as is
    if (-d "$d/$e") { walk("$d/$e") } elsif ($e =~ /\.xml$/) { push @files, "$d/$e" }
  }
  closedir $h;
}
walk($res);
sub slurp { local $/; open(my $h, '<', $_[0]) or die "$_[0]: $!"; my $s = <$h>; close $h; $s }

# 2. aapt2 <macro> definitions are collected, then inlined and removed
my %macro;
for my $file (@files) {
  my $s = slurp($file);
  $macro{$1} = $2 while $s =~ /<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/gs;
}

for my $file (@files) {
  my $s = slurp($file);
  my $orig = $s;
  $s =~ s/[ \t]*<macro\s+name="[^"]+"\s*>.*?<\/macro>\s*\n?//gs;
  1 while $s =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : die "$file: unknown macro $1\n"}ge;
  # 3. aapt2 shorthand <id name="x"/>
  $s =~ s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
  # 4. styleable entries for framework attrs: no format allowed; attrs aapt does not know
  #    (API > 29, e.g. android:lStar) become a local attr whose R field has the same name
  $s =~ s{<attr\s+(?:format="[^"]*"\s+)?name="android:(\w+)"(?:\s+format="[^"]*")?\s*/>}
         {$known{$1} ? "<attr name=\"android:$1\"/>" : "<attr name=\"android_$1\" format=\"string\"/>"}ge;
  # 5. style items and XML attributes naming unknown framework attrs are dropped
  $s =~ s{\s*<item\s+name="android:(\w+)"[^>]*>.*?</item>}{$known{$1} ? $& : ""}gse;
  $s =~ s{\s+android:(\w+)="[^"]*"}{$known{$1} ? $& : ""}ge;
  # 6. fractions in <dimen> (aapt wants <item type="dimen">)
  $s =~ s{<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
  # 7. forward references to ids declared later in the file (aapt2 allows them)
  $s =~ s{="\@id/}{="\@+id/}g if $file !~ m{/values[^/]*/};
  if ($s ne $orig) { open(my $h, '>', $file) or die "$file: $!"; print $h $s; close $h }
}
